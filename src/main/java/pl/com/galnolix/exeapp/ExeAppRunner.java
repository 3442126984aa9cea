/*
 * Runs an external command on a background thread and collects its output into a synchronized list
 * that callers poll. The constructor returns at once. The worker thread then starts the process,
 * and two more threads copy stderr and stdout lines into the list, prefixed ERROR: or INPUT:, in
 * whatever order they arrive. The final entry is EXITVAL:<code> or EXCEPTION:<message>.
 */
package pl.com.galnolix.exeapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExeAppRunner {
	private List<String> log=null;
	private Process process =null;
	
    public ExeAppRunner(String cmd) {
    	log= Collections.synchronizedList(new ArrayList<String>());
    		
    	RunRuntime r=new RunRuntime(cmd);
    	new Thread(r, "ExeAppRunner").start();
    }
	
    public static void startCommand(String cmd){
    	// The new runner is discarded, so this caller cannot read its log or terminate the
    	// process.
    	new ExeAppRunner(cmd);
    }
    
    public void terminateProcess(){
    	// The field stays null until the worker thread has started the process, and until then
    	// nothing is destroyed.
    	if (process!=null)
    		process.destroy();
    }
    
    public int getLogSize(){
    	return log.size();
    }
    
    public String getLogInfo(int index){
    	return log.get(index);
    }    
    
    public String getLastLogInfo(){
    	// Throws IndexOutOfBoundsException while the log is still empty.
    	return log.get(log.size() - 1);
    }    

    private int runRuntime(String cmd)
    throws IOException, InterruptedException {
        // Runtime.exec splits the command string on whitespace, with no shell parsing.
        process = Runtime.getRuntime().exec(cmd);
		
        StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR");
        StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "INPUT");
                    
        errorGobbler.start();
        outputGobbler.start();
                                
        int exitVal = process.waitFor();
        // the output is logged before the exit value, so getLastLogInfo() gives EXITVAL
        errorGobbler.join();
        outputGobbler.join();
        return exitVal;    
    }
    
    
    private class RunRuntime implements Runnable{
		private String cmd="";

    	RunRuntime(String cmd){
			this.cmd=cmd;
		}
		
		@Override
		public void run(){
	    	try{
	    		log.add("EXITVAL:"+runRuntime(cmd));
	    		
	        }catch (IOException e){
            	e.printStackTrace();
				log.add("EXCEPTION:"+e.getLocalizedMessage());
			}catch (InterruptedException e){
            	e.printStackTrace();
				log.add("EXCEPTION:"+e.getLocalizedMessage());
			}			
		}
    	
    }
    
    private class StreamGobbler extends Thread{
    	private InputStream is;
    	private String type;
    
    	StreamGobbler(InputStream is, String type){
    		this.is=is;
    		this.type=type;
    	}
    	
    	@Override
    	public void run(){
    		try{
    			InputStreamReader isr;
    			isr=new InputStreamReader(is);
    			
    			BufferedReader br=new BufferedReader(isr);
    	    	String line=null;
    	    	// Loops until the stream reaches end of file, which happens when the process
    	    	// closes it.
    	    	while ((line=br.readLine())!=null){
    	    		
    	    		log.add(type+":"+line);
    	    	}
    	    }catch (IOException e){
            	e.printStackTrace();
				log.add("EXCEPTION:"+e.getLocalizedMessage());
    	    }
    	}
    }
}
