/*
 * Holds one OpenGL ES shader program with a vertex and fragment shader, and the attribute and
 * uniform locations a renderer needs to feed it. buildProgram compiles both sources, links and
 * validates them, deletes the shader objects and caches every location in public fields. It must
 * be called on a thread with a current GL context, and before any of the location fields are read;
 * until then they are all zero.
 */
package com.draletor.DraleTor.map.sdk.common;

import android.opengl.GLES30;
import android.util.Log;

/**
 * 渲染程序助手
 */
public final class ShaderProgram {
    private final String TAG = "ShaderHelper";

    /**
     * Chooses the vertex colour in priority order: isDiffuse multiplies the highlight or base
     * colour by vDiffuse, isTexture only passes texture coordinates, and otherwise isHigh picks
     * highColor over aColor.
     */
    private String VERTEX_SHADER_SOURCE =
            "uniform mat4 uMVPMatrix;\n" +
                    "attribute vec4 vPosition;\n" +
                    "attribute vec4 aColor;\n" +
                    "attribute vec4 highColor;\n" +
                    "varying vec4 vColor;\n" +
                    "attribute vec4 vDiffuse;\n" +
                    "uniform bool isDiffuse;\n" +
                    "uniform float pointSize;\n" +
                    "uniform bool isTexture;\n" +
                    "uniform bool isHigh;\n" +
                    "attribute vec2 a_Coordinates;\n" +
                    "varying vec2 v_Coordinates;\n" +
                    "void main() {\n" +
                    "   gl_Position = uMVPMatrix * vPosition; \n" +
                    "   gl_PointSize = pointSize;\n" +
                    "   if(isDiffuse){\n" +
                    "        if(isHigh){\n" +
                    "            vColor = highColor * vDiffuse;\n" +
                    "        } else {\n" +
                    "           vColor = aColor * vDiffuse;\n" +
                    "        }\n" +
                    "   } else if(isTexture){\n" +
                    "        v_Coordinates = a_Coordinates;\n" +
                    "    } else if(isHigh){\n" +
                    "        vColor = highColor;\n" +
                    "    } else {\n" +
                    "       vColor = aColor;\n" +
                    "   }\n" +
                    "}\n";
    /**
     * isPoint turns square point sprites into round dots by discarding fragments more than 0.5
     * from the sprite centre; isTexture samples u_TextureUnit; otherwise the interpolated colour
     * is used.
     */
    private String FRAGMENT_SHADER_SOURCE =
            "precision mediump float;\n" +
                    "varying vec4 vColor;\n" +
                    "uniform bool isPoint;\n" +
                    "uniform bool isCircle;\n" +
                    "uniform bool isTexture;\n" +
                    "uniform sampler2D u_TextureUnit;\n" +
                    "varying vec2 v_Coordinates;\n" +
                    "void main() {\n" +
                    "  if(isPoint) {\n" +
                    "      float xDistance = 0.5 - gl_PointCoord.x;\n" +
                    "      float yDistance = 0.5 - gl_PointCoord.y;\n" +
                    "      float distanceFromCenter = sqrt(xDistance * xDistance + yDistance * yDistance);\n" +
                    "      if(distanceFromCenter > 0.5){\n" +
                    "          discard;\n" +
                    "      } else {\n" +
                    "          gl_FragColor = vColor;\n" +
                    "      }\n" +
                    "   } else if(isTexture){\n" +
                    "      gl_FragColor = texture2D(u_TextureUnit, v_Coordinates);\n" +
                    "  } else {\n" +
                    "      gl_FragColor = vColor;\n" +
                    "  }\n" +
                    "}\n";

    /**
     * Linked program handle, 0 when creation or linking failed; the fields below are the matching
     * locations and are -1 for any name the linked program does not expose.
     */
    public int program;
    public int isPointLocation;
    public int pointSizeLocation;
    public int mvpMatrixLocation;
    public int positionLocation;
    public int colorLocation;
    public int highColorLocation;
    public int diffuseLocation;
    public int isDiffuseLocation;
    public int isTextureLocation;
    public int isHighLocation;
    public int textureUnitLocation;
    public int coordinatesLocation;


    /**
     * 加载 glsl着色器
     *
     * @param type       着色器类型
     * @param shaderCode 着色器源码
     */
    private static int compileShader(int type, String shaderCode) {
        // Returns 0 if the shader cannot be created or does not compile, so callers can test for
        // 0.
        final int shaderId = GLES30.glCreateShader(type);
        if (shaderId == 0) {
            Log.d("ShaderHelper", "不能创建新的shader");
            return 0;
        }
        GLES30.glShaderSource(shaderId, shaderCode);
        // 编译源代码
        GLES30.glCompileShader(shaderId);

        int[] compileStatus = new int[1];
        // 获取编译状态
        GLES30.glGetShaderiv(shaderId, GLES30.GL_COMPILE_STATUS, compileStatus, 0);

        // Logs the full source with the driver's info log on every compile, whether it succeeds or
        // fails.
        Log.v("ShaderHelper", "Results of compiling source: " + "\n" + shaderCode + "\n" + GLES30.glGetShaderInfoLog(shaderId));

        if (compileStatus[0] == 0) {    // 编译失败
            // A failed shader is deleted here so its object is not kept around.
            GLES30.glDeleteShader(shaderId);
            Log.e("ShaderHelper", "编译shader失败");
            return 0;
        }
        return shaderId;
    }

    /**
     * 构建渲染程序
     */
    public final void buildProgram() {
        // Either handle may be 0 if compilation failed; linking then fails and program becomes 0.
        int vertex = ShaderProgram.compileShader(GLES30.GL_VERTEX_SHADER, VERTEX_SHADER_SOURCE);
        int fragment = ShaderProgram.compileShader(GLES30.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_SOURCE);

        //链接顶点着色器与片段着色器成为程序
        int programId = GLES30.glCreateProgram();
        // If no program object can be created, program is set to 0 below.
        if (programId == 0) {
            Log.d("ShaderHelper", "创建program失败");
        } else {
            GLES30.glAttachShader(programId, vertex);
            GLES30.glAttachShader(programId, fragment);
            // 链接程序
            GLES30.glLinkProgram(programId);

            int[] linkStatus = new int[1];
            //获取程序链接状态
            GLES30.glGetProgramiv(programId, GLES30.GL_LINK_STATUS, linkStatus, 0);
            Log.d("ShaderHelper", "Results of linkProgram: \n" + GLES30.glGetProgramInfoLog(programId));
            // A failed link deletes the program and stores 0 in program.
            if (linkStatus[0] == 0) {
                GLES30.glDeleteProgram(programId);
                programId = 0;
                Log.e("ShaderHelper", "连接program失败");
            }
        }
        program = programId;
        // The program keeps the shaders it was linked from; they are freed with it.
        GLES30.glDeleteShader(vertex);
        GLES30.glDeleteShader(fragment);

        // Validation only logs its status and the info log; the locations are queried whatever the
        // outcome.
        GLES30.glValidateProgram(program);
        int[] validateStatus = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_VALIDATE_STATUS, validateStatus, 0);
        Log.d("ShaderHelper", "Results of validating Program: \n" + validateStatus[0] + "\nLog: " + GLES30.glGetProgramInfoLog(program));

        // Attribute and uniform names must match the shader sources exactly; a misspelt name gives
        // -1.
        positionLocation = GLES30.glGetAttribLocation(program, "vPosition");
        colorLocation = GLES30.glGetAttribLocation(program, "aColor");
        highColorLocation = GLES30.glGetAttribLocation(program, "highColor");
        diffuseLocation = GLES30.glGetAttribLocation(program, "vDiffuse");
        isDiffuseLocation = GLES30.glGetUniformLocation(program, "isDiffuse");
        pointSizeLocation = GLES30.glGetUniformLocation(program, "pointSize");
        isPointLocation = GLES30.glGetUniformLocation(program, "isPoint");

        mvpMatrixLocation = GLES30.glGetUniformLocation(program, "uMVPMatrix");
        isTextureLocation = GLES30.glGetUniformLocation(program, "isTexture");
        isHighLocation = GLES30.glGetUniformLocation(program, "isHigh");
        textureUnitLocation = GLES30.glGetUniformLocation(program, "u_TextureUnit");
        coordinatesLocation = GLES30.glGetAttribLocation(program, "a_Coordinates");

    }


}
