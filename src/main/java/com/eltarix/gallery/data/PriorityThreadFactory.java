/*
 * Thread factory that names threads name-0, name-1 and so on and gives each the chosen Android
 * thread priority when it starts.
 */
package com.eltarix.gallery.data;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory  
{   
	private final int mPriority;    
	
	private final AtomicInteger mNumber = new AtomicInteger();   
	
	private final String mName;    
	
	public PriorityThreadFactory(String name, int priority) 
	{        
	       mName = name;        
	       mPriority = priority;  
	}    
	
	@Override
	public Thread newThread(Runnable r)
	{         
		return new Thread(r, mName + '-' + mNumber.getAndIncrement()) 
		{                
			@Override                
			public void run() 
			{   
				// Set inside run because Process.setThreadPriority applies to the calling thread,
				// so it must run on the new thread itself.
				Process.setThreadPriority(mPriority);                    
				super.run();     
			}           
		};       
	} 

}
