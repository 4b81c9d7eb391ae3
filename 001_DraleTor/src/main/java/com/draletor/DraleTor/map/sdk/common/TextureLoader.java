/*
 * Uploads an Android Bitmap to a new OpenGL ES 2D texture and returns its id, with 0 meaning
 * failure. Must run on a thread with a current GL context; the texture is left unbound, so callers
 * bind it themselves.
 */
package com.draletor.DraleTor.map.sdk.common;

import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * 纹理加载器
 */
public final class TextureLoader {

    /**
     * 加载纹理
     */
    public static int loadTexture(Bitmap bitmap) {
        final int[] textureId = new int[1];
        GLES30.glGenTextures(1, textureId, 0);
        // Id 0 is never a valid texture name, so it signals that generation failed.
        if (textureId[0] == 0) {
            Log.d("TextureHelper", "generate texture 失败");
            return 0;
        }
        // A null bitmap frees the id just generated and returns 0, the same failure value as
        // above.
        if (bitmap == null) {
            Log.d("TextureHelper", "读取图片失败");
            GLES30.glDeleteTextures(1, textureId, 0);
            return 0;
        }
        // 让接下来的纹理函数都绑定到textureId这个纹理上
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId[0]);
        // 设置纹理过滤参数
        // 缩小过程中需要使用都临近的点
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
        // 放大过程中使用线性插值
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

        // 环绕模式：边缘截取
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);

        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        // 把位图转换为OpenGL ES纹理数据放入创建好的纹理对象
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);

        //生成MIP贴图
        GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D);

        // 解除纹理绑定
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        // The caller owns the texture and must delete it with glDeleteTextures when done.
        return textureId[0];
    }

}
