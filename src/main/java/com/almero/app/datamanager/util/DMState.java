package com.almero.app.datamanager.util;

public class DMState {
    
    /**
     * Starts at 0; the setters only switch between 1 and 2, and nothing here returns it to 0.
     */
    int m_nState = 0; // 0: Normal State, 1: Connected State, 2: Disconnected State
    
    public void setConnState() {
        m_nState = 1;
    }
    
    public void setDisConnState() {
        m_nState = 2;
    }
}
