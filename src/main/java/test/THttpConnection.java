/*
 * Sends one fixed XML request by HTTP POST and prints the request, the URL, the status line and
 * each line of the response body. The URL and a key store path come from the arguments, with
 * defaults, and the store is installed as both the JVM key store and trust store through system
 * properties before any connection opens. For HTTPS connections the class itself serves as the
 * hostname verifier.
 */
package test;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * test połączenia HTTP z wysłaniem żądania XML
 */
public class THttpConnection implements HostnameVerifier {

	public static void main(String[] args) {
		new THttpConnection().run(args);
	}

	/** args: [0] URL (default: the vendor address), [1] key/trust store file. */
	private void run(String[] args){
		 
		URLConnection conn=null;
		HttpURLConnection httpConn = null;
		
		String url = args.length > 0 ? args[0] : "http://203.0.113.61:3452/";
		String store = args.length > 1 ? args[1] : "C:\\Instrukcje\\mPay\\certs\\mPay.jks";
		
    	 // These system properties are read when the default SSL context is first created, so they
    	 // must be set before openConnection; one file serves as both key store and trust store.
    	 System.setProperty("javax.net.ssl.keyStore",store);  // keystore klienta - podaj swoją ścieżkę i nazwę pliku z certyfikatem
    	 System.setProperty("javax.net.ssl.keyStorePassword","changeit");  // hasło do pliku bazy kluczy
    	 System.setProperty("javax.net.ssl.trustStore",store); // truststore - podaj swoją ścieżkę i nazwę pliku z certyfikatem
    	 System.setProperty("javax.net.ssl.trustStorePassword","changeit");  // hasło do pliku bazy kluczy

			String request1 = "";			
			// Every line ends with CRLF; the body is written with writeBytes, which emits the low
			// byte of each char, so the length in chars given as Content-Length equals the byte
			// count sent.
			request1 = "<?xml version=\"1.0\" encoding=\"iso-8859-2\"?>\r\n"+
                 "<mrcli2mpReq\r\n";
  		request1 += "  xml_ver=\"017\"\r\n";
		request1 += "  cli_id=\"a\"\r\n";
		request1 += "  cli_msg_id=\"a\"\r\n";
		request1 += "  cli_sess_id=\"123456789001\"\r\n";
		request1 += "  mer_cmd=\"DEL\"\r\n";
		request1 += "  terminal_id=\"220012\"\r\n"; 
		request1 += "  template_id=\"220012\">\r\n";
		request1 += "</mrcli2mpReq>\r\n";

		try {

			conn = ( new URL(url)).openConnection();
			
			// Only an https URL yields an HttpsURLConnection; for a scheme that is not HTTP at
			// all, the cast to HttpURLConnection throws ClassCastException, which the outer catch
			// prints.
			if (conn instanceof HttpsURLConnection){
				HttpsURLConnection httpsConn = (HttpsURLConnection)conn;
				httpsConn.setHostnameVerifier(this);
			}
			
			httpConn = (HttpURLConnection)conn;
			
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setAllowUserInteraction(false);
			httpConn.setUseCaches(false);
			
			httpConn.setRequestMethod("POST");			
			httpConn.addRequestProperty("Cache-Control", "no-cache");
			httpConn.addRequestProperty("Pragma", "no-cache");
			httpConn.addRequestProperty("Accept", "text/xml");
			httpConn.addRequestProperty("From", "tester@firma.example");
			httpConn.addRequestProperty("Host", url);
			httpConn.addRequestProperty("User-Agent", "PCPOS7");
			httpConn.addRequestProperty("Content-Type", "text/xml");
			httpConn.addRequestProperty("Content-Encoding", "identity");
			httpConn.addRequestProperty("Content-Length", String.valueOf(request1.length()));	
			
			// The 10000 ms read timeout bounds each wait for response data.
			httpConn.setReadTimeout(10000);
			httpConn.connect();
		
			DataOutputStream dos = new DataOutputStream( httpConn.getOutputStream());
			dos.writeBytes(request1);
			dos.close();
			
			// getResponseCode completes the exchange and reads the status line; for error statuses
			// getInputStream later throws IOException, which ends in the outer catch.
			int resp = httpConn.getResponseCode();
			String answeMessage = httpConn.getResponseMessage();

			System.out.println(request1);			
			
			System.out.println(httpConn.getURL());			
			 
			System.out.println(resp + " " + answeMessage);
			
			System.out.println("");
			
			DataInputStream his = new DataInputStream( httpConn.getInputStream());

			BufferedReader br=new BufferedReader(new InputStreamReader(his));
			
			String strLine="", respMessage="";
			try{
			    // respMessage keeps only the last line read, while every line is printed as it
			    // arrives.
			    while((strLine=br.readLine())!=null){
			    	respMessage = strLine;
			    	System.out.println(respMessage);
			  }
			}catch(IOException aioe){
			    aioe.printStackTrace();
			}
			 
			httpConn.disconnect();
			
		}
	
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}

}
