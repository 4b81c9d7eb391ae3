package com.draletor.DraleTor.map.sdk.common;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A GL element array buffer holding the given indices. Once MapRenderUtils has bound it into a
 * vertex array, the id it holds is that vertex array's.
 */
public class IndexBuffer {

    private int bufferId;

    public IndexBuffer(short[] data) {
        // Needs a current GL context on the calling thread.
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        bufferId = buffers[0];
        // Two bytes per index in a direct, native-order buffer; position(0) makes glBufferData
        // read from the first index.
        ShortBuffer shorts = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        shorts.put(data).position(0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, data.length * 2, shorts, GLES20.GL_STATIC_DRAW);
        // Unbinding keeps this upload from changing the binding that later code sees.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    public int getBufferId() {
        return bufferId;
    }

    public void setBufferId(int bufferId) {
        this.bufferId = bufferId;
    }

    public int getVaoId() {
        return bufferId;
    }
}
