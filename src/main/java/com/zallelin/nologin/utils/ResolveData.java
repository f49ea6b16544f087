/*
 * Parses raw device packets into SportData records tagged with one device address, plus helpers
 * that print bytes as hex text or weight them into integers. Byte 1 of each packet decides whether
 * parsing stops, and byte 6 whether the packet is read as sleep or activity.
 */
package com.zallelin.nologin.utils;

import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;

public class ResolveData {
	
	/**
	 * 解析数据的方法
     * 解析數據
     *
     * @param data    連接數據
     * @param address String 設備地址
     * @return 解析後的數據列表
	 */
	public static ArrayList<SportData> ResolveValue(ArrayList<byte[]> data, String address) {
        ArrayList<SportData> sportDataList = new ArrayList<>();
		ArrayList<byte[]> mData=data;
		String mDevice_address=address;
		for(int i=0;i<mData.size();i++){
			SportData sportData=new SportData();
			byte[] value=mData.get(i);
			sportData.setAddress(mDevice_address);

			// A 0xFF marker ends the whole parse, so this packet and every later one yield no
			// record.
			if(value[1] ==(byte) 0xFF)
			{
				break;
			}
			// A packet with any other marker still adds a record holding only the address.
			if(value[1] ==(byte) 0xF0)
			{
				if(value[6] ==(byte) 0xFF)
				{
					int sleepTime=0;
					sportData.setTime_bucket(DateUtil.timeBucket(value[5]));
					sportData.setDate(getDate(value[2],value[3] ,value[4]));
					// Sums the unsigned bytes 7 to 14, so a sleep packet needs at least 15 bytes;
					// the total ranges from 0 to 2040.
					for(int j=7;j<15;j++) {
						sleepTime+=getLowValue(value[j]);
					}

					sportData.setSleepQuilty(sleepTime);

					int sleepAverage=sleepTime/8;
					// A total under 60 credits 15 to deep sleep, otherwise to light sleep; e.g. 40
					// sets deep sleep.
					if(sleepTime<60){
						sportData.setDeepSleep(15);
					}else{
						sportData.setLightSleep(15);
					}
					sportData.setType(0);
				}else{

					// Each value is two bytes, low byte first, with the high byte weighted by 256;
					// e.g. 0x10 then 0x02 gives 16 + 512 = 528.
					int calorie = getHighValue(value[8])+getLowValue(value[7]);
					int step =getHighValue(value[10])+getLowValue(value[9]);
					int distance =getHighValue(value[12])+getLowValue(value[11]);
					sportData.setSteps(step);
					sportData.setDistance(distance);
					sportData.setCalorie(calorie);
					sportData.setDate(getDate(value[2],value[3] ,value[4]));
					// Type 2 marks an activity packet without steps and 1 one with steps; sleep
					// packets use 0.
					if(Integer.valueOf(step)==0){
						sportData.setType(2);
					}else{
						sportData.setType(1);
					}
					sportData.setTime_bucket(DateUtil.timeBucket(value[5]));
				}
				
			}
			sportDataList.add(sportData);

		}


		return sportDataList;
		
	}
	
	/**
	 * Reads digits right to left. On alternate passes it only multiplies the place weight by ten
	 * and steps i back, so the same digit is read again at the new weight; e.g. "12" gives 2 +
	 * 1×10 = 12.
	 */
	private static long BCDtoInt(String data){
		  long value=0;
		  long ii=1;
		  int tmp;
		  int n=data.length();
		  int b=1;
		  int i=0;

		  for(i=n-1;i>=0;i--){

		    tmp=data.codePointAt(i)-48;

		    if(b==1){          
		      value=value+tmp*ii; 
		      b=0;
		    }else{            
		      ii=10*ii;
		      b=1;
		      i++;
		    }
		  }

		  return value;
		}




	public static byte[] getByteArray(byte var) {

		byte[] buf = new byte[8];

		for (int i = 0; i <= 7; i++) {

			// 得到byte的二进制位，然后转换成0或者1
			buf[i] = (byte) (var & 0x01);

			var = (byte) (var >> 1);
		}

		return buf;

	} 

	/**
	 * Sign extension makes a negative byte print as eight digits, e.g. (byte)0xF0 gives fffffff0.
	 */
	public static String ByteToHexString(byte b){
		String value=Integer.toHexString(new Byte(b).intValue());
		return value.length()==1 ? "0"+value : value;
	}

    /**
     * Hex output keeps packed decimal digits as written: 0x12, 0x34, 0x56 give "12-34-56".
     */
    public static String getDate(byte d1,byte d2,byte d3){
        String value="";
        String data1=ByteToHexString(d1);
        String data2=ByteToHexString(d2);
        String data3=ByteToHexString(d3);
        value=value+data1+"-";
        value=value+data2+"-";
        value=value+data3;
        return value;
    }

	public static String getTimebucket(byte data1, byte data2, byte data3){
		String value="";
		value=value+ByteToHexString(data1)+"-";
		value=value+ByteToHexString(data2)+"-";
		value=value+ByteToHexString(data3);
		return value;
	
	}

    public static String getHeartTime(byte data1, byte data2, byte data3){
		String value="";
		value=value+ByteToHexString(data1)+":";
		value=value+ByteToHexString(data2)+":";
		value=value+ByteToHexString(data3);
		return value;
	}


	public static int getHighValue(byte data) {

		return (data&0xff)*256;
	}

	public static int getLowValue(byte data) {

		return (data&0xff);
	}

	/**
	 * Weight for a third byte: 65536, e.g. 0x01 gives 65536.
	 */
	public static int getValue(byte data) {

		return (data&0xff)*256*256;
	}



}
