/*
 * Runs a daemon thread, started from the constructor, that opens a USB device and sets it on the
 * ObexStreamWrapper singleton. It hands that wrapper to the shared Communicator, sends a fixed
 * opening packet, and then serves OBEX sessions one after another. Each session gets a fresh
 * OBEXRequestHandler over the same SyncManager, and session.run blocks this thread until the
 * session ends. The loop repeats until close clears the volatile flag; close also closes the USB
 * and TCP connections it holds.
 */
package com.almero.app.datamanager.obex;

import android.util.Log;

import com.almero.app.datamanager.io.Communicator;
import com.almero.app.datamanager.io.DmProtocolDeliver;
import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.lib.bluecove.com.intel.bluetooth.DebugLog;
import com.almero.lib.bluecove.com.intel.bluetooth.gcf.socket.ServerSocketConnection;
import com.almero.lib.bluecove.com.intel.bluetooth.obex.OBEXConnectionParams;
import com.almero.lib.bluecove.com.intel.bluetooth.obex.OBEXServerSessionImpl;
import com.almero.lib.bluecove.javax.microedition.io.StreamConnection;
import com.almero.lib.datamanager.ObexStreamWrapper;
import com.almero.lib.datamanager.USBConnection;
import com.almero.lib.datamanager.USBio;

public class OBEXServer implements Runnable {
  /**
   * Volatile because close runs on another thread and the server loop must see the change at its
   * next check.
   */
  private volatile boolean loop = true;
  private SyncManager syncManager;
  private USBio serverConnection;
  private ServerSocketConnection tcpServerConnection;
  private boolean isTcp = false;
  private ObexStreamWrapper obexWraper = ObexStreamWrapper.getInstance();
  
  public OBEXServer(SyncManager sm) {
    syncManager = sm;
    // Because the thread starts inside the constructor, run can begin before the constructor
    // returns; as a daemon thread it does not keep the JVM alive.
    Thread th = new Thread(this);
    th.setDaemon(true);
    th.start();
  }

  public void run() {
    DebugLog.setDebugEnabled(false);
    OBEXConnectionParams obexConnectionParams = new OBEXConnectionParams();
    obexConnectionParams.timeouts = false;
    Communicator dmProtocol = Communicator.getCommunicator();
    try {
      serverConnection = new USBio();
      String rs = serverConnection.open("/dev/obex");
      Log.d("DM-DEBUG", "rs = " + rs);
      // If the open result text contains "= -1", the flag is cleared so the session loop never
      // runs, but the wrapper setup and packet send below still happen.
      if( rs != null && rs.indexOf("= -1") != -1 )
          loop = false;
      // The device must be set on the wrapper before the Communicator receives the wrapper and
      // before any packet is sent.
      obexWraper.setObexStream(serverConnection);
      dmProtocol.setDSclass(obexWraper);
      dmProtocol.sendPacket(new byte[]{
          0x53, 0x00, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xCB, (byte)0x91
      });
      int count = 0;
      OBEXServerSessionImpl session;
      while (loop) {
        // A new handler is made per session, but all handlers share one SyncManager, so state such
        // as the last add result persists across sessions.
        OBEXRequestHandler handler = new OBEXRequestHandler(syncManager);
        StreamConnection con;
        if (isTcp) {
        	con = tcpServerConnection.acceptAndOpen();
        } else {
       		con = new USBConnection(obexWraper);
        }
        session = new OBEXServerSessionImpl(con, handler, null, obexConnectionParams);
        // On the non-TCP path the session is registered with the Communicator, which must be a
        // DmProtocolDeliver; otherwise the cast throws and the outer catch ends the thread.
        if( isTcp == false )
        ((DmProtocolDeliver)dmProtocol).setObexSessionBase(session);
        Log.d("DM-DEBUG", "--Connection : " + count);
        session.setIsTcp(isTcp);
        // The session runs on this thread, so the next connection is not prepared until this one
        // finishes.
        session.run();
        try {
            // A short pause between sessions; an interrupt is only logged and the loop carries on.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Log.d("DM-DEBUG", e.toString());
        }
          
        DataManagerUtil.writeLog("Connected : "+count);
        count++;
      }
    } catch (Exception e) {
      Log.d("DM-DEBUG", "OBEXServer " + e);
    }
    Log.d("DM-DEBUG", "--Thread ended");
  }

  /**
   * Clears the flag first so the loop stops after the current session, and nulls each connection
   * after closing it so a repeat call skips it. An exception in any step skips the remaining
   * steps.
   */
  public void close() {
      loop = false;
      
      try {
          Util.DestroyContactManageHelper();
          if (serverConnection != null) {
              Log.d("DM-DEBUG", "--try to close USBio");
              serverConnection.close();
              serverConnection = null;             
              DataManagerUtil.writeLog("--close USBio");

          }
          if(tcpServerConnection != null)
          {
        	  tcpServerConnection.close();  
        	  DataManagerUtil.writeLog("wifi obex closed!");
        	  tcpServerConnection = null;
          }
      } catch ( Exception e ) {
            e.printStackTrace();
      }
  }
}
