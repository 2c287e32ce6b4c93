package com.melrera.goujinbao.socket;

import okhttp3.Response;

import okio.ByteString;

/**
 * 监听
 */

public abstract class WsStatusListener {
  //连接成功
    public void onOpen(Response response) {
    }

  //连接失败
    public void onFailure(Throwable t, Response response) {
    }

  //接收消息string对象
    public void onMessage(String text) {
    }

  //接收消息byteString对象
    public void onMessage(ByteString bytes) {
    }

  //关闭
    public void onClosing(int code, String reason) {
    }

  //关闭
    public void onClosed(int code, String reason) {
    }

  //重连
    public void onReconnect() {
    }
}
