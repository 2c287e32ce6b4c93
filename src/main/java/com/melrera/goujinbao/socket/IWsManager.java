/*
 * Declares a WebSocket manager's operations: connecting, disconnecting, reading and setting an int
 * connection status, and sending text or binary messages.
 */
package com.melrera.goujinbao.socket;

import okhttp3.WebSocket;

import okio.ByteString;

interface IWsManager {
   //开始连接
    void startConnect();

  //获取websocket对象
    WebSocket getWebSocket();

  //断开连接
    void stopConnect();

  //是否已连接
    boolean isWsConnected();

  //获取连接状态
    int getCurrentStatus();

  //设置连接状态
    void setCurrentStatus(int currentStatus);

  //发送消息
    boolean sendMessage(String msg);

  //发送消息
    boolean sendMessage(ByteString byteString);
}
