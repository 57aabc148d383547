/*
 * Wraps a DatagramChannel in a client-mode SSLEngine and runs the TLS handshake over it. The
 * constructor binds one channel for both reading and writing, and then initEngine builds the
 * SSLContext and the engine. initEngine also stores one set of network and application buffers per
 * calling thread id in a static map. handshake starts the engine, and runHandshake then loops on
 * the engine's handshake status: it reads and unwraps inbound records, wraps and sends outbound
 * ones, and hands off delegated tasks. Buffers are looked up by the current thread id, so
 * handshake must run on a thread that has already run initEngine.
 */
package com.ralrivo.simplemobilewifi2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslClient {
	/**
	 * Keyed by Android thread id and static, so it is shared by every SslClient instance. Only the
	 * first engine built on a thread allocates that thread's buffers, so a later client on the
	 * same thread reuses buffers sized from the first session.
	 */
	private static HashMap threadSessions = new HashMap();
	private SSLEngine engine = null;
	/**
	 * Set from runHandshake's result by handshake, and reset to false each time initEngine runs.
	 */
	private Boolean connected = false;
    private ReadableByteChannel readChannel = null;
    private WritableByteChannel writeChannel = null;
    /**
     * A single worker thread that receives the engine's delegated tasks in the NEED_TASK branch.
     */
    private ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    private Boolean logging = false;
	
    /**
     * Creates a SSL client channel wrapper
     * @param protocol Specifies the secure protocol (ssl, sslv3, tls)
     * @param hostName Peer host name, empty to create the engine without one
     * @param port Peer port
     * @param channel Binds to given channel to read/write data
     * @throws KeyManagementException 
     * @throws IOException 
     * @throws CertificateException 
     * @throws NoSuchAlgorithmException 
     * @throws KeyStoreException 
     * @throws UnrecoverableKeyException 
     */
    public SslClient(String protocol, String hostName, int port, DatagramChannel channel) throws IOException, 
    		KeyManagementException, KeyStoreException, NoSuchAlgorithmException, 
    		UnrecoverableKeyException, CertificateException {
    	
    	// The channel is bound before the engine is built. The empty key store arguments make
    	// initEngine take the branch that uses the platform's default key and trust managers.
    	bindChannel(channel);
    	initEngine(protocol, hostName, port, "", "", "", "", "");
    }
    
    public void setLogging(Boolean enabled) {
    	logging = enabled;
    }
    
    
    /**
     * The same channel will be used to read/write
     * 
     * @param channel DatagramChannel instance
     */
    private void bindChannel(DatagramChannel channel) {
    	readChannel = channel;
        writeChannel = channel;
    }
        
    /**
     * Non-empty keyStoreRaw loads key managers from that string and trust managers from the
     * trustStoreLoc file, otherwise the defaults are used. Non-empty trustServer creates the
     * engine with that peer host and port and turns on host name checking; empty creates one with
     * no peer info. Synchronized on the instance, so concurrent calls build engines one at a time.
     */
    private synchronized void initEngine(String protocol, String trustServer, int trustPort, String keyStoreRaw, String keyStoreLoc, String keyStorePass,
    		String trustStoreLoc, String trustStorePass) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
    	connected = false;
        
    	// Creates a SSL context
        SSLContext sslContext = SSLContext.getInstance(protocol);
        
        if (keyStoreRaw.length() > 0) {
	        sslContext.init(loadKeyManagers(keyStoreRaw, keyStoreLoc, keyStorePass), loadTrustManagers(trustStoreLoc, trustStorePass), new SecureRandom());
        }
        else {
        	sslContext.init(null, null, new SecureRandom());
        }

        if (trustServer.length() == 0)
        	// This creates an engine without sni extensions
        	engine = sslContext.createSSLEngine();
        else {
        	engine = sslContext.createSSLEngine(trustServer, trustPort);
        	SSLParameters sslParams = engine.getSSLParameters();
        	// HTTPS endpoint identification makes the engine check the peer certificate against
        	// the host name passed to createSSLEngine during the handshake.
        	sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        	engine.setSSLParameters(sslParams);
        }
        
        // Client mode must be set before beginHandshake so that this side sends the first
        // handshake message.
        engine.setUseClientMode(true);
        
        // Checks if this is a new thread, and if so creates its buffers
        if (threadSessions.get(android.os.Process.myTid()) == null) {
        	SslBuffers buffers = new SslBuffers(this);

            // Network buffers take the session's maximum record size and application buffers its
            // maximum plaintext size, both read from the session before any negotiation.
            buffers.netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
            buffers.netIn = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());

            buffers.appOut = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
            buffers.appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());

            threadSessions.put(android.os.Process.myTid(), buffers);
        }
    }
    
    // This is to be called by a client to start ssl negotiations
    public Boolean handshake() {
    	// Any exception from beginHandshake or the loop is only logged, and connected keeps its
    	// earlier value, which is false after initEngine.
    	try {
	        engine.beginHandshake();
	        connected = runHandshake();
    	}
    	catch (Exception ex) {
    		Logger.logError(ex, false);
    	}
    	
    	if (logging)
    		Logger.log("SSL Connected: " + connected.toString());
        
        return connected;
    }
    
    public Boolean isConnected() {
    	return connected;
    }
    
    /**
     * Executes the SSL handshake.
     */
    private Boolean runHandshake() {
    	if (logging)
    		Logger.log("SSL Handshake");
        
    	try {
	    	// Returns false at once when this thread never ran initEngine, since there are no
	    	// buffers to work with.
	    	SslBuffers buffers =  (SslBuffers)threadSessions.get(android.os.Process.myTid());
	    	
	    	if (buffers == null) {
	    		Logger.log("SSL Invalid thread");
	    		return false;
	    	}
	    	
	    	// All four buffers are cleared so that leftovers from an earlier handshake on this
	    	// thread are neither unwrapped nor sent.
	    	buffers.appOut.clear(); 
	    	buffers.appIn.clear(); 
	    	buffers.netOut.clear();
	    	buffers.netIn.clear();
	    	
	        SSLEngineResult result;
	        SSLEngineResult.HandshakeStatus hsStatus = engine.getHandshakeStatus();
	        // Starts true so that the first unwrap reads from the channel. Afterwards it is true
	        // only after a BUFFER_UNDERFLOW; otherwise bytes already held in netIn are unwrapped
	        // without a new read.
	        boolean readNeeded = true;
	        
	        // Each branch must update hsStatus or the next pass repeats the same step. Besides
	        // these two statuses, the loop ends only through the returns or an exception.
	        while (hsStatus != SSLEngineResult.HandshakeStatus.FINISHED && 
	        	   hsStatus != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
	        	
	        	switch (hsStatus) {
	        	
	        		case FINISHED:
	        			break;
	        		
	        		case NEED_TASK:
	        			Runnable runnable;
	        			while ((runnable = engine.getDelegatedTask()) != null) {
	        				// Run delegated tasks on the executor
	        				taskExecutor.execute(runnable);
	        			}
	        			hsStatus = engine.getHandshakeStatus();
	        			break;
	        			
	        		case NEED_UNWRAP:
						// netIn is in write mode, so its position is the count of bytes it holds.
						// For example, if one unwrap consumes the first of two records, compact
						// moves the second to the front and readNeeded is false, so that second
						// record is unwrapped with no read.
						int bytes = (readNeeded || buffers.netIn.position() == 0) ? readChannel.read(buffers.netIn) : buffers.netIn.position();
						
						// A negative count means end of stream. Closing the engine's directions
						// moves it toward NEED_WRAP to emit a close message, or ends the loop.
						if (bytes < 0) {
							
	        	            /* Handle closed channel and problems with handshaking by letting SSLEngine be aware of it */  
	        	            if (engine.isInboundDone() && engine.isOutboundDone()) {
	        	            	Logger.log("SSL Read less than 0 and engine is done");
	        	            	return false;
	        	            }
	
	        	            try {
	        	                engine.closeInbound();
	        	            }
	        	            catch (SSLException ex) {
	        	            	Logger.log("SSL Engine was forced to close inbound, without having received the proper SSL/TLS close notification message from the peer, due to end of stream.");
	        	            }
	        	            
	        	            engine.closeOutbound();
	        	            // After closeOutbound the SSL engine needs
	        	            // to return cleanly through a wrap call to flush all SSL close data.
	        	            hsStatus = engine.getHandshakeStatus();
	        	            break;
						}

						// A zero-byte read leaves hsStatus unchanged, so the next pass reads
						// again.
						if (bytes == 0) {
							// Nothing to be done
							break;
						}
						
						try {
		                    /* The engine consumes incoming data from netIn and writes the
		                       processed data into appIn. netIn is compacted afterwards so
		                       unconsumed bytes are kept.
							*/
		
		                    buffers.netIn.flip();
							result = engine.unwrap(buffers.netIn, buffers.appIn);
		
		                    buffers.netIn.compact();
		                    // Only an underflow, meaning an incomplete record, forces another
		                    // channel read on the next NEED_UNWRAP.
		                    readNeeded = result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW;
		                    hsStatus = result.getHandshakeStatus();
						}
						catch (SSLException ex) {
		            		Logger.log("SSL A problem was encountered while processing the " +
		                            	"data that caused the engine to abort. " + 
		                            	"Will try to properly close connection. " + ex.toString());
			                engine.closeOutbound();
			                hsStatus = engine.getHandshakeStatus();
			                break;
						}
		      	
						switch (result.getStatus()) {
		        	    	case OK:
		        	            break;
		        	        // enlargeBuffer returns a fresh empty buffer, so any plaintext already
		        	        // in appIn is not carried over.
		        	        case BUFFER_OVERFLOW:
		        	        	// Will occur if there is not enough space in dst to write out the
		                        // decrypted value.
		                        // Re-allocate a bigger buffer
		                        buffers.appIn = enlargeBuffer(buffers.appIn,  engine.getSession().getApplicationBufferSize());
		        	            break;
		        	        // readNeeded is already true here. enlargeUnderflowBuffer keeps the
		        	        // partial record so that the next read appends to it.
		        	        case BUFFER_UNDERFLOW:
		        	        	// Need to read more data
		        	            buffers.netIn = enlargeUnderflowBuffer(buffers.netIn);
		        	            break;
		        	        case CLOSED:
		                        // If outbound is already done, both directions are closed and the
		                        // handshake fails. Otherwise, closing outbound makes the engine
		                        // ask for a wrap that produces the close message.
		                        if (engine.isOutboundDone()) {
			        	        	Logger.log("SSL Unwrap is closed and engine is done");
		                            return false;
		                        }
		                        else {
		                            engine.closeOutbound();
		                            // In order to flush the close message from the
		                            // wrapping engine
		                            hsStatus = engine.getHandshakeStatus();
		                            break;
		        	            }
		                    default:
		                        // Thrown to the outer catch, which logs it and returns false.
		                        throw new IllegalStateException("SSL Invalid status: " + result.getStatus());
	        	    	}
		            break;

		            
	        		case NEED_WRAP:
	        			// Empty the local network packet buffer.
	                    
	        			try {
		        			// netOut is emptied before each wrap because, after OK, its whole
		        			// content was already written, so wrap fills it from position 0.
		        			buffers.netOut.clear();
		        			result = engine.wrap(buffers.appOut,  buffers.netOut);
		        			hsStatus = result.getHandshakeStatus();	        				
	        			}
	        			catch (SSLException ex) {
	        				Logger.log("SSL A problem was encountered while processing the " +
		                            "data that caused the engine to abort. " +
		                            "Will try to properly close connection.");
			                engine.closeOutbound();
			                hsStatus = engine.getHandshakeStatus();
			                break;
	        			}
	        			
						switch (result.getStatus()) {
							case OK:
		                        // flip switches netOut to read mode, covering 0 up to the wrapped
		                        // length. The loop writes until nothing remains.
		                        buffers.netOut.flip();
		
		                        // Send the handshaking data to peer
		                        while (buffers.netOut.hasRemaining()) {
		                            writeChannel.write(buffers.netOut);
		                        }
		                        break;
		                        
		                    // The wrap output is discarded together with the old buffer. hsStatus
		                    // still asks for NEED_WRAP, so the same wrap is retried into the
		                    // larger netOut.
		                    case BUFFER_OVERFLOW:
		                    	// Will occur when there is not enough space in the destination buffer to write
		                        // out the result of the wrap operation.
		                        // Re-allocate a bigger buffer
		                        buffers.netOut = enlargeBuffer(buffers.netOut, engine.getSession().getPacketBufferSize());
		                        break;

		                    case BUFFER_UNDERFLOW:
		                        throw new SSLException("SSL Buffer underflow occured after a wrap. Should never get here.");
		                        
		                    case CLOSED:
		                        // After closeOutbound, wrap returns CLOSED with the close message
		                        // in netOut. It is sent, and pending inbound bytes are discarded.
		                        try {
		                            // Send a proper close notification message to the peer.
			                        buffers.netOut.flip();
			                        while (buffers.netOut.hasRemaining()) {
			                            writeChannel.write(buffers.netOut);
			                        }
			                        
		                            buffers.netIn.clear();
		                        }
		                        catch (Exception ex) {
		                        	Logger.log("SSL Failed to send server's CLOSE message due to socket channel failure.");
		                            // If sending fails, hsStatus is refreshed from the engine
		                            // rather than kept from the wrap result.
		                            hsStatus = engine.getHandshakeStatus();
		                        }
		                        break;
		                    	
		                    default:
		                        throw new IllegalStateException("SSL Invalid status: " + result.getStatus());
						}
						break;
															
					case NOT_HANDSHAKING:
						break;
	            	
					default:
	            		throw new IllegalStateException("SSL Invalid status: " + hsStatus);
	        	} 
	        }
    	}
    	catch (Exception ex) {
    		// Catches channel I/O errors, the IllegalStateException for unexpected statuses and
    		// the SSLException after a wrap underflow, and reports failure for all of them.
    		Logger.logError(ex, false);
    		
    		return false;
    	}

    	// Success needs both engine directions still open, so a loop that ended after closeInbound
    	// or closeOutbound returns false.
    	return !engine.isInboundDone() && !engine.isOutboundDone();
    }

    /**
     * Returns a new empty buffer: the proposed size if it exceeds the current capacity, otherwise
     * double the capacity. For example, capacity 16709 with proposal 16709 gives 33418.
     */
    private ByteBuffer enlargeBuffer(ByteBuffer buffer, Integer sessionProposedCapacity) {
        if (sessionProposedCapacity > buffer.capacity()) {
            buffer = ByteBuffer.allocate(sessionProposedCapacity);
        } 
        else {
            buffer = ByteBuffer.allocate(buffer.capacity() * 2);
        }
        
        return buffer;
    } 
    
    /**
     * netIn arrives in write mode after compact, so its limit is its capacity. With capacity equal
     * to the packet size P, the first underflow doubles it to 2P and copies bytes 0..position
     * across. Later underflows see limit 2P > P and return the buffer as is.
     */
    private ByteBuffer enlargeUnderflowBuffer(ByteBuffer buffer) {
        if (engine.getSession().getPacketBufferSize() >= buffer.limit()) {
        	if (logging)
        		Logger.log("SSL Enlarge underflow buffer");
        	
            ByteBuffer newBuffer = enlargeBuffer(buffer, engine.getSession().getPacketBufferSize());
            buffer.flip();
            newBuffer.put(buffer);
            return newBuffer;
        }
        else {
            return buffer;
        }
    }

	/**
	 * Reads a JKS trust store from the file path and builds trust managers with the platform's
	 * default algorithm. The stream is closed even when load throws.
	 */
	private TrustManager[] loadTrustManagers(String trustStore, String trustPassword) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream trustStoreIS = new FileInputStream(trustStore);
        
        try {
            ks.load(trustStoreIS, trustPassword.toCharArray());
        }
        finally {
            if (trustStoreIS != null)
                trustStoreIS.close();
        }

        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());        
        trustFactory.init(ks);
        return trustFactory.getTrustManagers();
    }

    /**
     * The store bytes come from the keyStore string's characters, with StringBufferInputStream
     * taking the low eight bits of each char. The second argument is the store password and the
     * third is the key password given to the factory.
     */
    private KeyManager[] loadKeyManagers(String keyStore, String keyStoreLoc, String keyStorePass) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
    	KeyStore ks = KeyStore.getInstance("JKS");
        InputStream keyStoreIS = new StringBufferInputStream(keyStore);

        try {
            ks.load(keyStoreIS, keyStoreLoc.toCharArray());

        }
        finally {
            if (keyStoreIS != null)
                keyStoreIS.close();
        }
    	
    	KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());    	
        keyFactory.init(ks, keyStorePass.toCharArray());
        
        return keyFactory.getKeyManagers();
    }
}
