package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.mvc.OWSPModel;
import fr.callalin.mri.service.imageDatabase.UserService;
import fr.callalin.mri.service.transfer.UploadRequestService;
import fr.callalin.mri.service.transfer.UploadService;
import fr.callalin.mri.service.virtualfileSystem.VirtualFileSystemService;
import fr.callalin.mri.util.logging.LoggingUtil;

import java.awt.HeadlessException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Keeps trying to reach the server until the services are looked up or the user chooses to close
 * the program.
 */
public class ConnectionTask implements Runnable{

	private CIDRequestFileUploads model;
	
	private Logger logger;
	
	private String message;
	JDialog dialog;
	JButton retry;
	JButton cancel;
	
	public ConnectionTask(CIDRequestFileUploads model) {
		this.model=model;
		logger=LoggingUtil.getLoggerFor(this);
	}
	
	public void run() {
		int choice=0;
		
			// Choice 0 is "Retry". Closing the dialog returns -1, which ends the loop without
			// exiting the program.
			while(choice==0){
				try {
					if (!connectToServer()){
					
						Object[] options = {"Retry", "Close the program"};
						// The message holds the reason set by the last failed attempt. The html
						// prefix lets its <br> tags break lines.
						choice=JOptionPane.showOptionDialog(model.getWin(),"<html>Unable to connect to Cicero Server<br>"+message,"",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
						
						// Index 1 of the options is "Close the program".
						if(choice==1){
							System.exit(0);
						}
					}	else{
							break;
					}
				} catch (HeadlessException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * tries to start a connection three times at most
	 * 
	 * @return true if the connection was successful
	 * @throws InterruptedException
	 */
	public boolean connectToServer() throws InterruptedException{
		model.setStatus("Connecting to "+model.getServer()+":"+model.getPort());
		// Counts calls to connect(). Returning once the count exceeds 3 allows three calls in all:
		// 1, 2 and 3 fail, then 4 > 3 stops.
		int test=1;
		// The reason of this round's last failed attempt is shown after the three attempts.
		message=null;
		while(!connect()){
			try {
				model.setStatus("Waiting 10 s before retrying...");
				model.changed(OWSPModel.Aspect.STATUS);
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			test++;
			if(test>3){
				message="Unable to connect after three attempts."+(message == null ? "" : "<br>"+message);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * try to reload the services
	 * 
	 * @return true if the services could be looked up
	 * @throws InterruptedException
	 */
	private synchronized boolean connect() throws InterruptedException{
		
		Properties props = new Properties(); 
		props.put("org.omg.CORBA.ORBInitialHost", model.getServer());
		// Server and port are passed as the ORB initial host and port, so the naming context
		// resolves against that server.
		props.put("org.omg.CORBA.ORBInitialPort", model.getPort());

		
		//test the connection to the server
		try {
			// A refused socket, a port that is no number or an unknown host ends this attempt
			// before any lookup is made.
			if (!testServerConnection())
				return false;
		} catch (ConnectException e) {
			e.printStackTrace();
			return false;
		}
		//if catched the connection is not available so we return false
		try {
			// The context is kept on the model. Each service is then looked up under its
			// interface's fully qualified class name.
			model.setCtx(new InitialContext(props));
			
			model.setVirtualFileSystemService((VirtualFileSystemService) model.getCtx().lookup(VirtualFileSystemService.class.getName()));
			model.setUserService((UserService) model.getCtx().lookup(UserService.class.getName()));
			model.setUploadService((UploadService) model.getCtx().lookup(UploadService.class.getName()));
			model.setUploadRequestService((UploadRequestService) model.getCtx().lookup(UploadRequestService.class.getName()));
			

			
			
			model.setConnected(true);
			// notifyAll needs the monitor of this task, which the synchronized method holds. It
			// wakes threads waiting on this task.
			notifyAll(); // warn that a connection has been established
		} catch (NamingException e) {
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			model.setConnected(false);
			// Reached when the socket opened but a service lookup failed.
			message="Connection succeed but service unavailable";
		}
		return model.isConnected();
	}
	
	/**
	 * test if a connection can be established to the specified server
	 * 
	 * @return true if the connection can be established
	 * @throws ConnectException if the server refused the connection
	 */
	public boolean testServerConnection() throws ConnectException{
		Socket sock=null;
		boolean result=true;
		try{
			// Opening and closing a plain socket is the whole probe. The port is parsed from its
			// string form.
			sock = new Socket(model.getServer(), Integer.parseInt(model.getPort()));
		}
		//server refused the connection
		catch (ConnectException e) {
			message="Connection refused<br>Server : "+model.getServer()+"<br>Port : "+model.getPort();
			// Rethrown so connect() counts the attempt as failed. The other failures only set
			// result to false. An IOException leaves the previous message in place.
			throw e;
		}
		//port can not be read
		catch(NumberFormatException e){
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			message="Port number has not correct format, check configuration file";
			result=false;
			
		}
		//address can not be read
		catch (UnknownHostException e){
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			message="Unknown host, check configuration file";
			result=false;
			
		}
		//other error
		catch(IOException e){
			logger.warning(LoggingUtil.getMessageAndStackTrace(e));
			result=false;
		}
		finally{
			//always close the test socket
			if (sock!=null){
				try {
					sock.close();
				} catch (IOException e) {
					logger.warning(LoggingUtil.getMessageAndStackTrace(e));
				}
			}
		}
		return result;
	}
}
