/*
 * Counts consecutive calendar days on which checkDaily runs and keeps the last check day and the
 * streak in the private file licence. loadState must run first, because it stores the activity
 * that saveState needs to open the file.
 */
package com.game.render;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

public final class DailyLicence {
	private static GameActivity activity = null;
	private static Long lastCheckDay = 0L;
	private static Long dayLengthMillis = 1000 * 60 * 60 * 24L;
	private static int streakDays = 0;
	

	public static void checkDaily() {
		Long todayDate = startOfToday();
		
		Long delta = todayDate-lastCheckDay;
		// Compares today's midnight with the stored one: less than a day either way means today
		// was already counted. Between one and two days later extends the streak, so Monday then
		// Tuesday gives 86,400,000.
		if (delta<dayLengthMillis && delta>=-dayLengthMillis) return;
		
		//check if 1 day is over since last check...
		if (delta>=dayLengthMillis && delta<(dayLengthMillis<<1)) {
		    try {			    
			    streakDays++;
	        } catch (Exception e) { }
		 
			lastCheckDay=startOfToday();
			saveState();
			return;
		} else {	
			// A gap of two or more days, or a clock moved back over a day, resets the streak, and
			// the initial 0 also lands here on first use.
			streakDays=0;
			lastCheckDay=startOfToday();
			saveState();
		}
	}
	
	public static void loadState(GameActivity a) {
		activity=a;
		
		FileInputStream inputStream;
		try {
		   	inputStream = activity.openFileInput("licence");		
		   	byte[] buffer=new byte[64];	
		   	inputStream.read(buffer);	
		   	// The layout is 64 bytes with a big-endian long at the start, then 32 bytes with an
		   	// int at the start, matching saveState; a missing file leaves the defaults.
		   	Long result = ByteBuffer.wrap(buffer).getLong();
		   	lastCheckDay=result;
		   	
		   	buffer=new byte[32];
		   	inputStream.read(buffer);
		   	result = (long)ByteBuffer.wrap(buffer).getInt();
		   	streakDays=(int)((long)result);
		   	inputStream.close();
		} catch(Exception e)
		{}		   
 		
	}
		
	private static Long startOfToday() {
		// Local midnight in the default time zone, as epoch milliseconds.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		Date date = c.getTime();
		return date.getTime();
	}
	
	private static void saveState() {
		FileOutputStream outputStream;
    	try {
            outputStream = activity.openFileOutput("licence", Context.MODE_PRIVATE);                 		
            
            ByteBuffer buffer =  ByteBuffer.allocate(64);
            buffer.putLong(lastCheckDay);
            outputStream.write(buffer.array());
                    		                    		
            buffer =  ByteBuffer.allocate(32);
            buffer.putInt(streakDays);
            outputStream.write(buffer.array());

            outputStream.close();
		} catch (Exception e) {
		}    	
	}		
}
