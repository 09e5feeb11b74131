/*
 * Bridges OBEX server callbacks to SyncManager. A connect notifies SyncManager and answers OK. A
 * PUT whose TYPE header ends in application/sync has its whole body read, decoded as UTF-8 and
 * passed with the NAME header to SyncManager.onPut. A GET of that type sends SyncManager.onGet's
 * text back as a UTF-8 body with a LENGTH header. Any other type, a null GET result, or an
 * IOException leaves the response as OBEX_HTTP_UNAVAILABLE.
 */
package com.almero.app.datamanager.obex;

import com.almero.app.datamanager.util.DataManagerUtil;
import com.almero.lib.bluecove.javax.obex.HeaderSet;
import com.almero.lib.bluecove.javax.obex.Operation;
import com.almero.lib.bluecove.javax.obex.ResponseCodes;
import com.almero.lib.bluecove.javax.obex.ServerRequestHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OBEXRequestHandler extends ServerRequestHandler {
  private SyncManager syncManager;
  
  public OBEXRequestHandler(SyncManager s) {
    syncManager = s;
  }

  /**
   * Uses endsWith rather than equals, so any prefix before application/sync still matches; a
   * missing TYPE header gives false.
   */
  private boolean isSync(HeaderSet hs) throws IOException {
      String type = (String)hs.getHeader(HeaderSet.TYPE);
      return (type != null && type.endsWith("application/sync"));
  }
  
  @Override
  public int onConnect(HeaderSet request, HeaderSet reply) {
    syncManager.onConnect();
    return ResponseCodes.OBEX_HTTP_OK;
  }

  @Override
  public int onPut(Operation op) {
    // Starts as UNAVAILABLE, so a non-sync request, or an IOException before the final assignment,
    // reports that code.
    int responseCode = ResponseCodes.OBEX_HTTP_UNAVAILABLE;
    try {
      HeaderSet hs = op.getReceivedHeaders();
      if (isSync(hs)) {
        String name = (String)hs.getHeader(HeaderSet.NAME);
        InputStream is = op.openInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int data;
        // Buffers the entire body before decoding, because decoding piece by piece could split a
        // multi-byte UTF-8 character.
        while ((data = is.read()) != -1) {
          buf.write(data);
        }
        boolean result = syncManager.onPut(name,
            buf.toString("utf-8"));
        DataManagerUtil.writeLog("## onPut : data length = " + buf.toString("utf-8").length());
        op.close();
        // A false from SyncManager.onPut maps to INTERNAL_ERROR; the operation has already been
        // closed by this point.
        responseCode = result ? ResponseCodes.OBEX_HTTP_OK : ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    return responseCode;
  }

  @Override
  public int onGet(Operation op) {
    int responseCode = ResponseCodes.OBEX_HTTP_UNAVAILABLE;
    try {
      HeaderSet hs = op.getReceivedHeaders();
      if (isSync(hs)) {
        String name = (String)hs.getHeader(HeaderSet.NAME);
        String res = syncManager.onGet(name);
        // A null from SyncManager.onGet sends no body and keeps UNAVAILABLE, while an empty string
        // still goes out as a zero-length OK body.
        if (res != null) {
          byte[] data = res.getBytes("utf-8");
          HeaderSet hsRes = createHeaderSet();
          // LENGTH is the byte count of the UTF-8 encoding, not the character count; for example,
          // "aéb" gives 4.
          hsRes.setHeader(HeaderSet.LENGTH, (long)data.length);
          // Headers are sent before the output stream is opened and written.
          op.sendHeaders(hsRes);
          OutputStream os = op.openOutputStream();
          os.write(data);
          os.close();
          op.close();
          
          responseCode = ResponseCodes.OBEX_HTTP_OK;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    return responseCode;
  }
}
