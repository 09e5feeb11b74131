package com.almero.app.datamanager.items.media.Movie;

import com.almero.app.datamanager.items.media.MediaResolution;
import com.almero.app.datamanager.protocol.DataProperties;

/**
 * 동영상 해상도 정보를 구하는 클래스
 *
 */
public class MovieResolution extends MediaResolution
{
    /* (non-Javadoc)
     * @see com.almero.app.datamanager.items.media.MediaResolution#getData()
     */
    @Override
    protected DataProperties getData()
    {
        // loadData sets nothing, so makePacket writes whatever the MediaResolution fields hold by
        // default.
        loadData();
        makePacket();
        
        DataProperties property = new DataProperties();
        property.setResponsePacket(_byteArray.get());
        return property;
    }
    
    /**
     * 데이터 정보를 구한다.
     */
    void loadData()
    {
        // 현재는 동영상 해상도 정보를 지원하지 않는다.
    }

}
