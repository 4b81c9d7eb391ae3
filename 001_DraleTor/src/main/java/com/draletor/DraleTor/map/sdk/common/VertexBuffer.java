package com.draletor.DraleTor.map.sdk.common;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GL array buffer holding the given floats.
 */
public class VertexBuffer {

    public int bufferId;

    public VertexBuffer(float[] data) {
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        bufferId = buffers[0];
        // Four bytes per float in a direct, native-order buffer; position(0) makes the upload
        // start at the first float.
        FloatBuffer floats = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        floats.put(data).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, floats, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Feeds the shader attribute at location from this buffer; a location the shader does not
     * have (-1) is skipped.
     */
    public void bindAttribute(int offsetBytes, int location, int components, int strideBytes) {
        if (location < 0) {
            return;
        }
        // The buffer must be bound while glVertexAttribPointer runs, since that call records it
        // for the attribute and reads offsetBytes as an offset into it. Unbinding afterwards keeps
        // that link.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glVertexAttribPointer(location, components, GLES20.GL_FLOAT, false, strideBytes, offsetBytes);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }
}
