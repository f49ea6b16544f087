/*
 * Builds the fixed 16-byte command frames the app sends to a connected device. In each frame, byte
 * 0 holds an opcode, the next bytes hold arguments, and byte 15 holds a checksum: the low eight
 * bits of the sum of bytes 0 to 14. Most methods only build a frame and return it for the caller
 * to send. The call, SMS and text-title builders (phoneAlarm and smsAlarm outside their notify 7
 * path, and NotifyData(int, int, String)) send frames themselves through HomeFragment.mDevice.
 * They split a 24-byte, space-padded title over two frames sent 100 ms apart and return the second
 * frame. NotifyDataQueue makes the same kind of split but queues the frames instead of sending
 * them. The device type read from Common.userInfo changes what phoneAlarm and enableHeart write.
 */
package com.zallelin.nologin.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.entity.Clock;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class SendData {
    /**
     * Opcodes used by getHandLightStatus, setHandStatus, getTimeMode and setTimeMode.
     */
    public static final byte CMD_GET_HAND_STATUS =0x3B;
    public static final byte CMD_SET_HAND_STATUS =0x3A;
    public static final byte CMD_GET_TIMEMODE =0x38;
    public static final byte CMD_SET_TIMEMODE =0x37;
    /**
     * Values for byte 1 of the 0x4D notification frames. phoneAlarm writes TEL_NOTIFY and
     * TEL_NOTIFY_Down there, and smsAlarm writes SMS_NOTIFY.
     */
    public static final int TEL_NOTIFY = 0;
    public static final int WECHART_NOTIFY = 1;
    public static final int SMS_NOTIFY = 2 ;
    public static final int FAC_NOTIFY = 3 ;

    public static final int WHATSAPP_NOTIFY = 4 ;
    public static final int TEITEER_NOTIFY = 5 ;
    public static final int QQ_NOTIFY = 6 ;
    public static final int LINE_NOTIFY = 7 ;
    public static final int TEL_NOTIFY_Down = 7;

    /**
     * Opcodes for resetFactoryMode and reStart. Neither frame has arguments, so its checksum
     * equals its opcode.
     */
    public static final byte ResetFactory = 0x12;
    public static final byte CMD_SET_RESSET = 0x2E;

    /**
     * Frame length for the methods that use it. Others allocate 16 directly, and getCrcValue and
     * every byte 15 write use fixed positions, so the length is set in more than one place.
     */
    private static int DATA_LENGTH = 16;

    public static final byte display_vertical=00;
    public static final byte display_horizontal=01;
    /**
     * Opcodes for setDisplayState and getDisplayState. They are cast from int because values above
     * 0x7F do not fit a signed byte literal.
     */
    public static final byte SET_DISPLAY_STATUS=(byte)0x91;
    public static final byte GET_DISPLAY_STATUS=(byte)0x92;

    /**
     * Query frame with no arguments: the opcode is the only non-zero byte, so the checksum comes
     * out as 0x51.
     */
    public static byte[] getRotateState(){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x51;
        data[15]=getCrcValue(data);
        return data;
    }

    /**
     * Only the low eight bits of state are kept in byte 1.
     */
    public static byte[] setRotateState(int state){
        byte[] data=new byte[DATA_LENGTH];
        data[0]=0x50;
        data[1]=(byte)state;
        data[15]=getCrcValue(data);
        return data;
    }

    /**
     * The opcode is negative as a Java byte, but getCrcValue masks the sum, so the checksum is
     * still 0x92.
     */
    public static byte[] getDisplayState(){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=GET_DISPLAY_STATUS;
        data[15]=getCrcValue(data);
        return data;
    }

    /**
     * Example: state 1 gives a sum of 0x91 + 0x01, and getCrcValue turns that into 0x92, even
     * though 0x91 is -111 as a signed byte.
     */
    public  static byte[] setDisplayState(int state){
        byte[] data=new byte[DATA_LENGTH];
        data[0]=SET_DISPLAY_STATUS;
        data[1]=(byte)state;
        data[15]=getCrcValue(data);
        return data;
    }
        /**
         * Single-frame notification. Byte 1 is the type, byte 2 the name length, and bytes 3 to 14
         * the name. A null or empty person leaves bytes 2 to 14 zero.
         */
        public static byte[] NotifyData(String notifyRemark, int notifyType, String person) {
        byte[] data=new byte[DATA_LENGTH];
        data[ 0]=0x4D;
            data[1]=(byte)notifyType;
        if(!TextUtils.isEmpty(person)){
            // The 12-character cap keeps the copy inside bytes 3 to 14, so it never reaches the
            // checksum byte.
            int nameLength = Math.min(person.length(), 12);
            data[2]=(byte)nameLength;

            for(int i=0;i<nameLength;i++){
                // Each char is narrowed to its low eight bits, so only characters up to U+00FF
                // keep their value.
                data[i+3]=(byte)person.charAt(i);
            }

        }


        // This inline sum over bytes 0 to 14 gives the same result as getCrcValue.
        int i=0;
        int crc=0;
        while(i<data.length-1){
            crc +=data[i];
            i++;
        }
        data[15]=(byte)(crc&0xff);
        return data;
    }

    /**
     * Adds bytes 0 to 14 as signed values into an int. Masking with 0xff keeps only the low byte,
     * which is the same as an unsigned sum modulo 256. Example: bytes 0x50 and 0x01 give 0x51. The
     * array must have at least 15 elements, and byte 15 itself is never read.
     */
    public static byte getCrcValue(byte[] data){
        int i=0;
        int crc=0;
        while(i<15){
            crc +=data[i];
            i++;
        }
        return (byte)(crc&0xff);
    }
    /**
     * Builds a 0x4D call frame from the phone state, where 1, 0 and 2 are logged as ringing, idle
     * and off-hook. Any other state returns null after logging. With notify 7 the frame is only
     * returned. Otherwise the method sends it itself.
     */
    public static byte[] phoneAlarm(int notify, int state, String phone, Context context) {

        if (state == 1) {
            Log.e("phoneState", "CALL_STATE_RINGING");
        } else if (state == 0) {
            Log.e("phoneState", "CALL_STATE_IDLE");
        } else {
            if (state == 2) {
                Log.e("phoneState", "CALL_STATE_OFFHOOK");
            }
        }

        byte[] data = new byte[16];
        data[0] = (byte) 0x4D;
        // Ringing puts TEL_NOTIFY (0) in byte 1. Idle or off-hook puts 0xff for device type "1751"
        // and TEL_NOTIFY_Down for every other type.
        if(state == 1 ){//来电
            data[1]=TEL_NOTIFY;
        }else {
            if (state == 0 || state == 2){
                if(Common.userInfo.getDeviceType().equals("1751")){
                    data[1]=(byte) 0xff;
                }else {
                    data[1]=TEL_NOTIFY_Down;
                }

            }else {
                return null;
            }
        }

        // A name longer than 12 bytes is cut to 12, with byte 2 set to 12. A shorter name is
        // copied whole, with its true length in byte 2. Example: a 5-byte name fills bytes 3 to 7
        // and leaves 8 to 14 zero.
        if(notify == 7){
            byte[] nameValue = getNameValueJ080PLUS(phone,context);
            data[2] = (byte) nameValue.length;
            if(nameValue.length>12){
                data[2] = 12;
                System.arraycopy(nameValue,0,data,3,12);
                data[15] = getCrcValue(data);
            }else {
                if(nameValue.length != 0)
                    System.arraycopy(nameValue,0,data,3,nameValue.length);
                data[15] = getCrcValue(data);
            }
        }else {
            // Only the ringing case reaches this branch with byte 1 equal to zero, because the
            // idle and off-hook values are 0xff or 7. Here the name is spread over two frames, and
            // byte 2 is set to 0x18 (24), the padded title length.
            if(data[1]==0){
                data[2]=0x18;
                byte[] nameValue = getNameValue(phone,context);
                // The name is capped at 20 bytes in a buffer of spaces (byte 32), so the last four
                // bytes of the second half are always spaces. Example: a 5-byte name makes frame
                // one bytes 3 to 7 the name and bytes 8 to 14 spaces, and makes frame two all
                // spaces.
                byte[] nameBuffer = new byte[24];
                int i = 0;
                while (i < 24) {
                    nameBuffer[i] = (byte) 32;
                    i++;
                }
                if (nameValue.length > 20) {
                    System.arraycopy(nameValue, 0, nameBuffer, 0, 20);
                } else {
                    System.arraycopy(nameValue, 0, nameBuffer, 0, nameValue.length);
                }
                System.arraycopy(nameBuffer, 0, data, 3, 12);
                data[15] = getCrcValue(data);
                HomeFragment.mDevice.sendData(data);
                try {
                    // The 100 ms pause separates the first frame from the second one, which reuses
                    // the same array.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.arraycopy(nameBuffer, 12, data, 3, 12);
                // 0x10 in byte 1 marks the continuation frame. It is TEL_NOTIFY plus 16, the same
                // offset NotifyData and NotifyDataQueue add for a second frame.
                data[1] = (byte) (0x10);
                data[15] = getCrcValue(data);
            }else {
                data[15] = getCrcValue(data);
            }
            // Sends the continuation frame when the call is ringing, or the single name-less frame
            // for idle or off-hook.
            HomeFragment.mDevice.sendData(data);
        }
        return data;
    }

    /**
     * Returns 11 zero bytes for an empty phone. Otherwise it returns the UTF-8 bytes of the name
     * from Tools.getPeople, or Tools.getNumberValue(phone) when that name is empty. If UTF-8
     * encoding throws, the 11 zero bytes are returned.
     */
    private static byte[] getNameValue(String phone, Context context){
        byte[] nameValue = new byte[11];
        if (TextUtils.isEmpty(phone)) {
            return nameValue;
        }else {
            String person = Tools.getPeople(phone, context);
            if (TextUtils.isEmpty(person)) {
                nameValue = Tools.getNumberValue(phone);
            } else {
                try {
                    nameValue = person.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return nameValue;
        }
    }

    /**
     * Same lookup as getNameValue, but a found name is encoded with Tools.getNameValue. A null
     * result is replaced by 11 zero bytes, so callers can read .length without a null check.
     */
    private static byte[] getNameValueJ080PLUS(String phone, Context context) {
        byte[] nameValue;
        if (TextUtils.isEmpty(phone)) {
            nameValue = new byte[11];
        } else {
            String person = Tools.getPeople(phone, context);
            if (TextUtils.isEmpty(person)) {
                nameValue = Tools.getNumberValue(phone);
            } else {
                nameValue = Tools.getNameValue(person);
            }
        }
        if(nameValue == null){
            nameValue = new byte[11];
        }
        return nameValue;
    }

    /**
     * Builds 0x4D SMS frames with SMS_NOTIFY in byte 1. The notify 7 path truncates the name to 12
     * bytes exactly as phoneAlarm does and only returns the frame. The other path sends a
     * two-frame "name:content" title, and returns the last frame sent.
     */
    public static byte[] smsAlarm(int notify, String phone, String msg,Context context){
        byte[] data = new byte[16];
                data[0]=(byte)0x4D;
                data[1]= SMS_NOTIFY;

        if(notify == 7){
            byte[] nameValue = getNameValueJ080PLUS(phone,context);
            data[2] = (byte) nameValue.length;
            if(nameValue.length>12){
                data[2] = 12;
                System.arraycopy(nameValue,0,data,3,12);
                data[15] = getCrcValue(data);
            }else {
                if(nameValue.length != 0)
                System.arraycopy(nameValue,0,data,3,nameValue.length);
                data[15] = getCrcValue(data);
            }

        }else {
            // 0x18 (24) in byte 2 is the length of the padded title that spans both frames.
            data[2]=0x18;

            byte[] nameValue = getNameValue(phone,context);
            byte[] contentValue = null;
            try {
                // Only an encoding exception leaves contentValue null. That case drops to the
                // name-only frame below.
                contentValue = msg.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] titleInfo = new byte[24];
            int firstPart = 0;

            // Space-filling first means that whatever the name and content leave unused is sent as
            // spaces (byte 32), not zeros.
            while (firstPart < 24) {
                titleInfo[firstPart] = (byte) 32;
                firstPart++;
            }
            if(contentValue !=null){
                // As for calls, at most 20 name bytes are kept, so the colon always fits.
                if (nameValue.length > 20) nameValue = java.util.Arrays.copyOf(nameValue, 20);
                System.arraycopy(nameValue,0,titleInfo,0,nameValue.length);
                titleInfo[nameValue.length] = 0x3a;
                // The copy length is capped at 24 - (name length + 1), so the colon and the
                // content stay inside the 24 bytes. Example: a 3-byte name puts ':' at index 3 and
                // leaves 20 bytes for content.
                System.arraycopy(contentValue, 0, titleInfo, nameValue.length + 1, contentValue.length > 24 - (nameValue.length + 1) ? 24 - (nameValue.length + 1) : contentValue.length);

                System.arraycopy(titleInfo, 0, data, 3, 12);
                data[15] = getCrcValue(data);
                HomeFragment.mDevice.sendData(data);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.arraycopy(titleInfo,12,data,3,12);
                // 0x12 is SMS_NOTIFY plus 16, which marks the second half of the title.
                data[1] = (byte) (0x12);
                data[15] = getCrcValue(data);
                HomeFragment.mDevice.sendData(data);
            }else {

                // Name-only fallback. Byte 2 gets the real name length instead of 0x18, and an
                // empty name sends nothing. Either way the frame is returned.
                if (nameValue.length != 0) {

                    data[2] = (byte) nameValue.length;
                    System.arraycopy(nameValue, 0, data, 3, nameValue.length);
                    data[15] = getCrcValue(data);
                    HomeFragment.mDevice.sendData(data);
                        }


            }

        }
        return data;
    }
    /**
     * Sends a text title as two frames. Byte 1 is sendtype in the first frame and sendtype + 16 in
     * the second. The title is the Tools.getNameValue bytes, capped at 24 and padded with spaces.
     * Both sides of the notify test run the same steps, and the method returns the second frame.
     */
    public static byte[] NotifyData(int notify, int sendtype, String name) {

        byte[] sendTitle = new byte[16];
        byte[] titleName = Tools.getNameValue(name);
        sendTitle[0]=(byte)0x4D;
        sendTitle[1]=(byte)sendtype;
        // This length is replaced by 0x18 in both branches below, so the frames always state 24.
        sendTitle[2] = (byte) (titleName.length);
            byte[] firstNameBuffer;
        if(notify == 7){
            sendTitle[2] = 0x18;
                firstNameBuffer = new byte[24];
            int i2 = 0;
            while (i2 < 24) {
                firstNameBuffer[i2] = (byte) 32;
                i2++;
            }
            // Example: a 30-byte name keeps its first 24 bytes. A 5-byte name becomes 5 bytes
            // followed by 19 spaces, which puts spaces in all of the second frame.
            if (titleName.length > 24) {
                System.arraycopy(titleName, 0, firstNameBuffer, 0, 24);
            } else {
                System.arraycopy(titleName, 0, firstNameBuffer, 0, titleName.length);
            }
            System.arraycopy(firstNameBuffer, 0, sendTitle, 3, 12);
            sendTitle[1] = (byte) sendtype;
            sendTitle[15] = getCrcValue(sendTitle);
            HomeFragment.mDevice.sendData(sendTitle);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
                    System.arraycopy(firstNameBuffer, 12, sendTitle, 3, 12);
            // The + 16 offset marks the continuation frame, the same offset NotifyDataQueue adds
            // for its second chunk.
            sendTitle[1] = (byte) (sendtype + 16);
            sendTitle[15] = getCrcValue(sendTitle);
            HomeFragment.mDevice.sendData(sendTitle);
        }else{
            sendTitle[2] = 0x18;
                firstNameBuffer = new byte[24];
            int i2 = 0;
            while (i2 < 24) {
                firstNameBuffer[i2] = (byte) 32;
                i2++;
            }
            if (titleName.length > 24) {
                System.arraycopy(titleName, 0, firstNameBuffer, 0, 24);
            } else {
                System.arraycopy(titleName, 0, firstNameBuffer, 0, titleName.length);
            }
            System.arraycopy(firstNameBuffer, 0, sendTitle, 3, 12);
            sendTitle[1] = (byte) sendtype;
            sendTitle[15] = getCrcValue(sendTitle);
            HomeFragment.mDevice.sendData(sendTitle);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            System.arraycopy(firstNameBuffer, 12, sendTitle, 3, 12);
            sendTitle[1] = (byte) (sendtype + 16);
            sendTitle[15] = getCrcValue(sendTitle);
            HomeFragment.mDevice.sendData(sendTitle);
        }


        return sendTitle;

    }
    /**
     * Builds an alarm frame (opcode 0x23). Byte 1 is clock id minus 1, so id 1 maps to slot 0.
     * Byte 2 is the clock type only when isAlarm is true. Bytes 3 and 4 are hour and minute, and
     * bytes 5 to 11 are weekday flags.
     */
    public static byte[] clockData(Clock clock, boolean isAlarm){
        byte[] clockData = new byte[DATA_LENGTH];
        clockData[0]=0x23;
        clockData[1]=(byte)(clock.getId()-1);
        if(isAlarm) {
            clockData[2]=(byte)clock.getType();
        } else {
            clockData[2]=0;
        }
        String time=clock.getTime();
        String day = clock.getDay();
        // The time must have two-digit fields at characters 0 to 1 and 3 to 4, with one separator
        // between them. A shorter string throws StringIndexOutOfBoundsException.
        clockData[3]=(byte)Tools.getBcd(time.substring(0,2));
        clockData[4]=(byte)Tools.getBcd(time.substring(3,5));
        // Each digit '0' to '6' found anywhere in the day string sets one flag byte, from byte 5
        // to byte 11. Example: "135" sets bytes 6, 8 and 10 to 1 and leaves the rest 0.
        if (day.contains("0")){
            clockData[5]=1;
        }else{
            clockData[5]=0;
        }
        if (day.contains("1")){
            clockData[6]=1;
        }else{
            clockData[6]=0;
        }
        if (day.contains("2")){
            clockData[7]=1;
        }else{
            clockData[7]=0;
        }
        if (day.contains("3")){
            clockData[8]=1;
        }else{
            clockData[8]=0;
        }
        if (day.contains("4")){
            clockData[9]=1;
        }else{
            clockData[9]=0;
        }
        if (day.contains("5")){
            clockData[10]=1;
        }else{
            clockData[10]=0;
        }
        if (day.contains("6")){
            clockData[11]=1;
        }else{
            clockData[11]=0;
        }
        clockData[12]=0;
        clockData[13]=0;
        clockData[14]=0;
        int i=0;
        int crc=0;
        while(i<clockData.length-1){
            crc +=clockData[i];
            i++;
        }
        // Without a mask, the cast still keeps the low eight bits, the same value getCrcValue
        // would return.
        clockData[15]=(byte)crc;
        return clockData;
    }

    /**
     * The checksum adds only bytes 0 and 1. That is enough because bytes 2 to 14 are zero.
     * Example: number 3 gives 0x07 + 3 = 0x0A.
     */
    public static byte[] OneDayTotalData(int number){
        byte[] oneDayData = new byte[DATA_LENGTH];
        oneDayData[0]=0x07;
        oneDayData[1]=(byte)number;
        oneDayData[15]=(byte)(oneDayData[0]+oneDayData[1]);
        return oneDayData;
    }
    public static byte[] OneDayDetailData(int number){
        byte[] oneDayData = new byte[DATA_LENGTH];
        oneDayData[0]=0x43;
        oneDayData[1]=(byte)number;
        oneDayData[15]=(byte)(oneDayData[0]+oneDayData[1]);
        return oneDayData;
    }
    /**
     * Writes six two-digit fields from DateUtil.getformatTime into bytes 1 to 6. The fields are
     * read at offsets 0, 3, 6, 9, 12 and 15, so the string must have one separator between fields
     * and must end with the last field.
     */
    public static byte[] sendTime(){
        byte[] byte_time = new byte[DATA_LENGTH];
        String time = DateUtil.getformatTime();
        byte_time[0]=0x01;
        byte_time[1]=(byte)Tools.getBcd(time.substring(0, 2));
        byte_time[2]=(byte)Tools.getBcd(time.substring(3, 5));
        byte_time[3]=(byte)Tools.getBcd(time.substring(6, 8));
        byte_time[4]=(byte)Tools.getBcd(time.substring(9, 11));
        byte_time[5]=(byte)Tools.getBcd(time.substring(12, 14));
        byte_time[6]=(byte)Tools.getBcd(time.substring(15));
        int i=0;
        // Adding into byte 15 wraps on each step. The result equals the low eight bits of the full
        // sum, because byte 15 starts at zero.
        while(i<byte_time.length-1){
            byte_time[15]+=byte_time[i];
            i++;
        }
        return byte_time;
    }
    public static byte[] checkNeedUpdate(){
        byte[] byte_update_check = new byte[DATA_LENGTH];
        byte_update_check[0]=0x27;
        int i=0;
        while(i<byte_update_check.length-1){
            byte_update_check[15]+=byte_update_check[i];
            i++;
        }
        return byte_update_check;
    }
    //开启心率
    public static byte[] enableHeart(boolean isEnable, int heart_type) {
        byte[] data = new byte[DATA_LENGTH];

        if(heart_type == 5){
            if(isEnable){
                data[0]=(byte)0x69;
            }else {//false
                data[0]=(byte)0x6a;
        }
        } else if (heart_type == 6) {
            data[0]=(byte)0x19;
            if(isEnable){
                data[1]=(byte)0x01;
            }else{
                data[1]=(byte)0x00;
        }
        }else {
            if(Common.userInfo.getDeviceType().equals("1770") || Common.userInfo.getDeviceType().equals("1751")){
                data[0]=(byte)0x19;
                if(isEnable){
                    data[1]=(byte)0x01;
                }else{
                    data[1]=(byte)0x00;
                }
            }
        }
        // For other device types with other heart types, every byte stays zero, so the checksum is
        // also zero.
        int i=0;
        while(i<data.length-1){
            data[15]+=data[i];
            i++;
        }
        return data;
    }
    /**
     * range must have at least five elements. They go unchanged into bytes 2 to 6, and byte 1 is
     * 0x01.
     */
    public static byte[] setHeartRange(int[] range){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x64;
        data[1]=0x01;
        data[2]=(byte)range[0];
        data[3]=(byte)range[1];
        data[4]=(byte)range[2];
        data[5]=(byte)range[3];
        data[6]=(byte)range[4];
        int i=0;
        while(i<data.length-1){
            data[15]+=data[i];
            i++;
        }
        return data;
    }
    /**
     * Same opcode as setHeartRange, but byte 1 stays zero and no range is written.
     */
    public static byte[] getHeartRange(){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x64;
        int i=0;
        while(i<data.length-1){
            data[15]+=data[i];
            i++;
        }
        return data;
    }
    /**
     * Byte 1 is 0x01 here, while getMaxHeart leaves it zero with the same opcode 0x68.
     */
    public static byte[] setMaxHeart(int range){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x68;
        data[1]=0x01;
        data[2]=(byte)range;
        int i=0;
        while(i<data.length-1){
            data[15]+=data[i];
            i++;
        }
        return data;
    }
    public static byte[] getMaxHeart(){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x68;

        int i=0;
        while(i<data.length-1){
            data[15]+=data[i];
            i++;
        }
        return data;
    }

    /**
     * 设置静态心率
     * @param range
     * @return
     */
    public static byte[] setJingTaiHeart(int range){
        // Builds the same bytes as setBaseHeartValue, because this loop checksum equals
        // getCrcValue.
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x6c;
        data[1]=(byte) range;
        int i=0;
        while(i<data.length-1){
            data[15]+=data[i];
            i++;
        }
        return data;
    }
    /**
     * Produces the same frame as getBaseHeartValue.
     */
    public static byte[] getJingTaiHeart(){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x6d;
        int i=0;
        while(i<data.length-1){
            data[15]+=data[i];
            i++;
        }
        return data;
    }

    /**
     * day is written to byte 1 unchanged. getHeartPlusHistory uses the same layout with opcode
     * 0x2f.
     */
    public static byte[] getHeartHistory(int day){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x6b;
        data[1]=(byte)day;
        int i=0;
        while(i<data.length-1){
            data[15]+=data[i];
            i++;
        }
        return data;
    }

    public static byte[] getHeartPlusHistory(int day){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x2f;
        data[1]=(byte)day;
        data[15]=getCrcValue(data);
        return data;
    }

    public static byte[] getBaseHeartValue(){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x6d;
        data[15]=getCrcValue(data);
        return data;
    }
    public static byte[] setBaseHeartValue(int val){
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x6c;
        data[1]=(byte)val;
        data[15]=getCrcValue(data);
        return data;
    }

    /**
     * valueArray needs seven elements. Elements 0 to 3 are encoded by getBcd into bytes 1 to 4,
     * elements 4 and 5 are copied raw, and element 6 is split low byte first into bytes 7 and 8.
     */
    public static byte[] setActivityAlarm(int[] valueArray) {
        byte[] data = new byte[DATA_LENGTH];
        data[0]=(byte)0x25;
        data[1]=(byte)getBcd("" + valueArray[0]);
        data[2]=(byte)getBcd(""+valueArray[1]);
        data[3]=(byte)getBcd(""+valueArray[2]);
        data[4]=(byte)getBcd(""+valueArray[3]);
        data[5]=(byte)valueArray[4];
        data[6]=(byte)valueArray[5];
        data[7]=(byte)(valueArray[6]&0xff);
        // The shift binds tighter than the mask, so this is (value >> 8) & 0xff. Example: 1000 =
        // 0x03E8 gives byte 7 = 0xE8 and byte 8 = 0x03.
        data[8]=(byte)(valueArray[6] >> 8&0xff);
        int i =0;
        while (i<data.length-1){
            data[15] += data[i];
            i++;
        }

        return data;
    }

    /**
     * Reads the decimal digits as hexadecimal, which packs a value from 0 to 99 as two BCD digits.
     * Examples: "8" gives 0x08, and "23" gives 0x23 (35). A non-numeric string throws
     * NumberFormatException.
     */
    public static int getBcd(String data) {
        return Integer.valueOf(Integer.parseInt(data,16));

    }

    /**
     * timeArray needs six elements. Element 0 goes raw into byte 1, elements 1 to 4 are
     * BCD-encoded into bytes 2 to 5, and element 5 goes raw into byte 6.
     */
    public static byte[] setAutoHeartTime(int[] timeArray) {
        byte[] data = new byte[16];
        data[0]=0x2a;
        data[1]=(byte)timeArray[0];
        data[2]=(byte)getBcd("" + timeArray[1]);
        data[3]=(byte)getBcd(""+timeArray[2]);
        data[4]=(byte)getBcd(""+timeArray[3]);
        data[5]=(byte)getBcd(""+timeArray[4]);
        data[6]=(byte)timeArray[5];
        data[15]=(byte)getCrcValue(data);
        return data;
    }
    public static byte[] setDistanceUnit(int val){
        byte[] data = new byte[16];
        data[0]=0x0F;
        data[1]=(byte)val;
        data[15]=getCrcValue(data);
        return data;
    }

    public static byte[] getDistanceUnit(){
        byte[] data = new byte[16];
        data[0]=0x4F;
        data[15]=getCrcValue(data);
        return data;
    }
    /**
     * Checksum from bytes 0 and 1 only, which is correct because bytes 2 to 14 are zero. Example:
     * enable 1 gives 0x63.
     */
    public static byte[] enableSleep(int enable) {
        byte[] byte_sleep = new byte[DATA_LENGTH];
        byte_sleep[0]=0x62;
        byte_sleep[1]=(byte)enable;
        byte_sleep[15]=(byte)(byte_sleep[0]+byte_sleep[1]);
        return byte_sleep;
    }


    /**
     * Returns a day count clamped to 0 to 29. It is 29 for an empty list, and otherwise the whole
     * days since the last entry, parsed as yy-MM-dd at local midnight. A parse failure returns 0.
     */
    public static int getSendDate(ArrayList<String> dates) {

        if(dates.size()==0){
            return 29;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");

        String date1=dates.get(dates.size()-1);
        // 天数差
        long diff = 0;
        try {
            long time1 = formatter.parse(date1).getTime();

            // Integer division drops partial days. Example: an entry parsed 2.7 days before now
            // gives 2. A future date gives a negative count, which is then raised to 0.
            diff = (System.currentTimeMillis() - time1) / (1000 * 60 * 60 * 24);
            // 得到天数
        } catch (Exception e1) {
            return 0;

        }
        if(diff>29){
            diff=29;
        }else if(diff<0){
            diff=0;
        }
        return (int)diff;


    }
    /**
     * Casts cut each value to its low eight bits. stepLenght is first truncated toward zero, so
     * 72.6 becomes 72. Example: height 180 is stored as 0xB4.
     */
    public static byte[] setPersonalInformation(boolean sex, int age, int height, int weight, float stepLenght) {
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x02;
        if(sex){
            data[1]=(byte)0x01;
        }else{
            data[1]=(byte)0x00;
        }
        data[2]=(byte)age;
        data[3]=(byte)height;
        data[4]=(byte)weight;
        data[5]=(byte)stepLenght;
        int i=0;
        // The byte accumulator wraps on each add, which gives the same checksum as getCrcValue.
        byte crc =0x00;
        while(i<data.length-1){
            crc+=data[i];
            i++;
        }
        data[15]=crc;
        return data;
    }
    public static byte[] getPersonalInformation() {
        byte[] data = new byte[DATA_LENGTH];
        data[0]=0x42;
        data[15] = getCrcValue(data);
        return data;
    }

    public static byte[] resetFactoryMode() {
        byte[] data = new byte[DATA_LENGTH];
        data[0]=ResetFactory;
        int i=0;
        int crc=0;
        while(i<data.length-1){
            crc+=data[i];
            i++;
        }
        data[15]=(byte)crc;
        return data;
    }

    public static byte[] reStart() {
        byte[] data = new byte[DATA_LENGTH];
        data[0]=CMD_SET_RESSET;
        int i=0;
        int crc=0;
        while(i<data.length-1){
            crc+=data[i];
            i++;
        }
        data[15]=(byte)crc;
        return data;
    }
    /**
     * Fixed frame with opcode 0x2c and 0x01 in byte 1.
     */
    public static byte[] b018PlusRealHeart(){
        byte[] bytes = new byte[16];
        bytes[0] = 0x2c;
        bytes[1] = 0x01;
        bytes[15] = SendData.getCrcValue(bytes);
        return bytes;
    }

    /**
     * timeMode is written to byte 1 unchanged, apart from the cast.
     */
    public static byte[] setTimeMode(int timeMode) {
        byte[] data = new byte[16];
        data[0]=CMD_SET_TIMEMODE;
        data[1]=(byte) timeMode;
        data[15] = getCrcValue(data);
        return data;
    }
    public static byte[] getTimeMode() {
        byte[] data = new byte[16];
        data[0]=CMD_GET_TIMEMODE;
        data[15] = getCrcValue(data);
        return data;
    }

    /**
     * Byte 1 is the on or off flag, and byte 2 holds the low eight bits of time.
     */
    public static byte[] setHandStatus(boolean status,int time) {
        byte[] data = new byte[16];
        data[0]=CMD_SET_HAND_STATUS;
        if(status){
            data[1]=0x01;
        }else {
            data[1]=0x00;
        }
        data[2]=(byte)time;
        data[15] = getCrcValue(data);
        return data;
    }

    public static byte[] getHandLightStatus() {
        byte[] data = new byte[16];
        data[0]=CMD_GET_HAND_STATUS;
        data[15] = getCrcValue(data);
        return data;
    }

    /**
     * Returns the frames without sending them, so the caller must send them in queue order. There
     * are at most two frames of 12 message bytes each. Byte 1 is notifyType plus 16 per chunk
     * index, and byte 2 is the message length capped at 24. An empty message gives an empty queue.
     */
    public static Queue<byte[]>  NotifyDataQueue(int notifyType, String msg) {
        Queue<byte[]> queue=new LinkedList<>();
        byte[] msgBuff = Tools.getNameValue(msg);
        // count is the message length divided by 12, rounded up, then capped at 2. Example: 15
        // bytes gives two frames copying 12 and 3 bytes, with byte 2 set to 15. 30 bytes gives two
        // frames of 12, byte 2 set to 24, and the last 6 bytes unsent.
        int count = msgBuff.length%12 == 0 ? msgBuff.length/12 : msgBuff.length/12+1;
        if(count >= 2){
            count = 2;
        }

        for (int i = 0; i < count; i++) {
            byte[] sendTitle = new byte[16];

            sendTitle[0] = (byte) 0x4D;
            sendTitle[1] = (byte) (i*16+notifyType);
            sendTitle[2] = (byte) (msgBuff.length <= 24 ? msgBuff.length : 24);
            System.arraycopy(msgBuff, i*12 , sendTitle, 3, msgBuff.length > 12*(i+1) ? 12 : msgBuff.length - i*12);
            sendTitle[15] = getCrcValue(sendTitle);
            queue.offer(sendTitle);
        }

        return queue;
    }

    /**
     * Returns QQ_NOTIFY or WECHART_NOTIFY when fromNotifyType equals one of them, and 0 otherwise.
     * The result depends on fromNotifyType alone.
     */
    private static byte getNotifyTitle(int notifyType, int fromNotifyType) {
        int type;
        if(fromNotifyType == QQ_NOTIFY){
            type = QQ_NOTIFY;
        }else {
            if(fromNotifyType ==  WECHART_NOTIFY ){
                type = WECHART_NOTIFY;
            }else {
                type = 0;
            }
        }
        return (byte)type;
    }

    /**
     * The checksum is written directly. It equals the opcode, which is what getCrcValue would give
     * for this one-byte frame.
     */
    public static byte[] startRealTimeMeterMode(){
        byte[] bytes = new byte[16];
        bytes[0] = 0x09;
        bytes[15] = 0x09;
        return bytes;
    }

}
