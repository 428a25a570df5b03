/*
 * Sends one HTTP POST or GET through an Apache DefaultHttpClient that does not follow redirects,
 * and reports the outcome through public fields: hr holds the response, webpage the body text,
 * cookies the parsed Set-Cookie headers, and errmsg a failure text. success becomes true only
 * after the response has been read and its headers walked. Cookies from an earlier request can be
 * passed back in as cks, so a session carries from one request to the next. The GET constructor
 * hands response handling to HTTPRequest_finish, while the POST constructor does the same steps
 * inline. Static helpers build multipart sections and write raw bytes over a socket.
 */
package com.garrivel.app.mobile.android.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;

public class HTTPRequest {

    /**
     * Stays null when execute throws an IOException, so check success before reading it.
     */
    public HttpResponse hr;
    /**
     * Stays empty when the response reports no positive content length.
     */
    public String webpage = ""; /* stores the downloaded webpage */
    private String logstr = "HTTPRequest";
    /**
     * Null unless a failure path in a constructor sets it.
     */
    public String errmsg = null;
    public boolean success = false;
    /**
     * Raw list of BasicClientCookie objects, built fresh only after a response arrives, so it
     * stays null when the request fails.
     */
    public ArrayList cookies;
    private DefaultHttpClient hc;
    /**
     * Builds a form-encoded POST, with body sent as a UTF-8 string entity when it is non-null.
     * Each element of cks must be a BasicClientCookie, because each one is cast before it is sent.
     */
    public HTTPRequest(String url,String body,ArrayList cks) {
        
        
        /* add a POST item, if body != null */
        HttpPost hp = new HttpPost(url);
        hp.setHeader("Accept","text/html,application/xml");
        hp.setHeader("User-Agent","Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.0.3) Gecko/2008111120 Minefield/3.0.3");
        hp.setHeader("Content-Type","application/x-www-form-urlencoded");
        if (body != null) {
            try {
                hp.setEntity(new StringEntity(body,"UTF-8"));
            }
            catch (IOException ie) {
                // Returns before any network work, leaving success false and hr null.
                errmsg = "Unable to set the body of the request";
                return;
            }
        }
        
        if (cks != null) {
            /* manually add cookies */
            for (int i = 0; i < cks.size(); i++) {
                BasicClientCookie ck = (BasicClientCookie)cks.get(i);
                // Sends one Cookie header per cookie, carrying only name and value; path, domain
                // and expiry are not sent.
                hp.addHeader("Cookie",ck.getName() + "=" + ck.getValue());                
            }
        }

        hc = new DefaultHttpClient();
	
	// With this handler a 3xx response is returned as it is, so its own Set-Cookie headers are the
	// ones collected below.
	HTTPRequest__redirectHandler re = new HTTPRequest__redirectHandler();
	hc.setRedirectHandler(re);
	
        try {
            hr = hc.execute(hp);
        }
        catch (IOException ioe) {
            errmsg = "I/O exception:" + ioe.getMessage();
	    Log.i(logstr,errmsg);
            return;
        }
	
	HttpEntity hent;
	
        hent = hr.getEntity();

        // Reads only when the server declared a positive Content-Length; an unknown length reports
        // -1 and leaves webpage empty.
        if ((int)hent.getContentLength() > 0) {
            int len = (int)hent.getContentLength();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                
                InputStreamReader isr = new InputStreamReader(hent.getContent());
                int c;
                // Stops after len values or at end of stream, so a Content-Length of 512 writes at
                // most 512 values.
                while (bos.size() < len && (c = isr.read()) != -1)
                    bos.write(c);
                isr.close();
            }
            catch (IOException ioe) {
            }
            // An IOException while reading is swallowed, so webpage holds whatever arrived before
            // it; decoding uses the platform default charset.
            webpage = new String(bos.toByteArray());
        }
        
        Header[] heads = hr.getAllHeaders();
        
        /* Are there cookies? Add them to the cookie list */
        cookies = new ArrayList();
        // Each Set-Cookie header is parsed into cookies, and every header is logged.
        for (int i = 0; i < heads.length; i++) {            
            if (heads[i].getName().equalsIgnoreCase("Set-Cookie")) {
                BasicClientCookie ck = CreateCookieFromHeader(heads[i].getValue());
                cookies.add(ck);
            }
	    /* cookie values are not written to the log */
	    String logValue = heads[i].getName().equalsIgnoreCase("Set-Cookie") ? "<hidden>" : heads[i].getValue();
	    Log.i(logstr,"Header:" + heads[i].getName() + "=" + logValue);
        }
        success = true;
        return;
	
    }
    
    /**
     * Same flow as the POST constructor but without a body or Content-Type, ending in
     * HTTPRequest_finish once execute returns.
     */
    public HTTPRequest(String url, ArrayList cks) {
        /* simple GET request */
                        
        HttpGet hg = new HttpGet(url);
        
        hg.setHeader("User-Agent","Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.0.3) Gecko/2008111120 Minefield/3.0.3");
        hg.setHeader("Accept","text/html,application/xml");

        if (cks != null) {
            /* manually add cookies, if any */
            for (int i = 0; i < cks.size(); i++) {
                BasicClientCookie ck = (BasicClientCookie)cks.get(i);
                hg.addHeader("Cookie",ck.getName() + "=" + ck.getValue());                
            }
        }

        hc = new DefaultHttpClient();
	HTTPRequest__redirectHandler re = new HTTPRequest__redirectHandler();
	hc.setRedirectHandler(re);
	
        try {
            hr = hc.execute(hg);
        }
        catch (IOException ioe) {
            errmsg = "I/O exception:" + ioe.getMessage();
	    Log.i(logstr,errmsg);
            return;
        }
	
	// Reached only when execute succeeded, so hr is non-null inside the finish step.
	HTTPRequest_finish();
    }
    
    /**
     * Reads the body and collects cookies as the POST constructor does, but it logs cookie names
     * and other headers on separate branches.
     */
    private void HTTPRequest_finish() {
	
    	HttpEntity hent;
	
        hent = hr.getEntity();

        if ((int)hent.getContentLength() > 0) {
            int len = (int)hent.getContentLength();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                
                InputStreamReader isr = new InputStreamReader(hent.getContent());
                int c;
                while (bos.size() < len && (c = isr.read()) != -1)
                    bos.write(c);
                isr.close();
            }
            catch (IOException ioe) {
            }
            webpage = new String(bos.toByteArray());
        }
        
        Header[] heads = hr.getAllHeaders();
        
        /* Are there cookies? Add them to the cookie list */
        cookies = new ArrayList();
        for (int i = 0; i < heads.length; i++) {            
            if (heads[i].getName().equalsIgnoreCase("Set-Cookie")) {
                BasicClientCookie ck = CreateCookieFromHeader(heads[i].getValue());
                Log.i(logstr,"Cookie " + ck.getName() + "=<hidden>");
		cookies.add(ck);
            } else {
		       Log.i(logstr,"Header " + heads[i].getName() + "=" + heads[i].getValue());
		       }
        }
        success = true;
        return;
	
    }

    /**
     * Takes the part before the first semicolon as the cookie's name and value, then applies later
     * name=value attributes for expiry, path or domain. It skips any other attribute and any
     * attribute without a value. For example, "sid=abc; path=/; HttpOnly" yields cookie sid=abc
     * with path "/", and HttpOnly is ignored because splitting it on "=" gives one piece.
     */
    public BasicClientCookie CreateCookieFromHeader(String h) {
        String[] s = h.split(";");
        String[] s1 = s[0].split("=");
        BasicClientCookie ck = new BasicClientCookie(s1[0],s1[1]);
                      
        /* split up parts */
        for (int i=1; i < s.length; i++) {
            String[] s2 = s[i].split("=");
            if (s2.length == 2) {
                String attr = s2[0].trim();
                if (attr.equalsIgnoreCase("expires")) {
                    try {
                        // Uses the default-locale date format; a date it cannot parse is only
                        // logged, and the cookie keeps no expiry.
                        ck.setExpiryDate(DateFormat.getDateInstance().parse(s2[1]));
                    }
                    catch (ParseException pe) {
                        Log.i(logstr,"Unable to parse cookie date: " + s2[1]);
                    }
                }
                else if (attr.equalsIgnoreCase("path")) ck.setPath(s2[1]);
                else if (attr.equalsIgnoreCase("domain")) ck.setDomain(s2[1]);
            }
        }
        return ck;
    }
    
    /**
     * Builds one multipart section with lines ending in \n. For example,
     * addMultiPart("XyZ","form-data","q","hi") gives "--XyZ\nContent-Disposition: form-data;
     * name=\"q\"\n\nhi\n".
     */
    public static String addMultiPart(String boundary, String disp, String name, String val) {

        String rtn = "--" + boundary + 
                "\nContent-Disposition: " + disp + "; name=\"" + name + "\"\n\n" + val + "\n";

        return rtn;
    }
    
    
    /**
     * Writes the raw message to the server over a plain socket and returns
     * the first chunk of the reply, or an "exception: ..." text on failure.
     */
    public static String manual(String inp_url,byte[] msg) {
    	String lstr = "HTTPRequest.manual";
    	String rtn;
    	try {
        	// Connects to a fixed host on port 80 and writes msg unchanged, so msg must already
        	// hold the full request text, headers included.
        	Socket conn = new Socket("api.facebook.com",80);
        	DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        	dos.write(msg,0,msg.length);
        	dos.flush();
        	DataInputStream dis = new DataInputStream(conn.getInputStream());
        	byte[] data = new byte[1024];
        	// A single read of at most 1024 bytes, so any part of the reply beyond the first read
        	// is not returned.
        	int i = dis.read(data,0,1024);
        	if (i > 0) {
        		rtn = new String(data,0,i);
        	} else {
        		rtn = "exception: no data response from remote server.";
        	}
        	conn.close();
    	} catch (Exception e) {
    		// Any exception, including a failed connect, becomes the returned text instead of
    		// propagating.
    		rtn = "exception: " + e.toString();
    	}
    	Log.i(lstr,rtn);
    	return(rtn);
   
    }
	

    
	/**
	 * Because isRedirectRequested returns false, HttpClient never consults getLocationURI, so its
	 * null return goes unused.
	 */
	public class HTTPRequest__redirectHandler implements RedirectHandler {
		String logstr = "HTTPRequest__redirectHandler";
		public URI getLocationURI(HttpResponse hr, HttpContext htt) {
			return null;
		}

		/* redirects are never followed */
		public boolean isRedirectRequested(HttpResponse hr, HttpContext htt) {
			return false;
		}

		
	}
	
}
