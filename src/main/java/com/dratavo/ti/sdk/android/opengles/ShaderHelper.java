/*
 * Builds GL programs in two steps. compileShader is called once for the vertex shader and once for
 * the fragment shader, and both handles are passed to createAndLinkProgram. Both methods need a
 * current GL context on the calling thread. They return 0 on failure, and createAndLinkProgram
 * doesn't check its input handles, so callers must test for 0.
 */
package com.dratavo.ti.sdk.android.opengles;

import android.opengl.GLES20;

import com.dratavo.sdk.hair.helper.JLog;

/**
 * Compiles shaders and links programs on the GL thread; a failure is logged and gives handle 0.
 */
public class ShaderHelper {

    public static int compileShader(int shaderType, String shaderSource) {
        int handle = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(handle, shaderSource);
        GLES20.glCompileShader(handle);
        int[] status = new int[1];
        // GL writes the status into slot 0 of the array; a value of 0 means compilation failed.
        GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            JLog.e("ShaderHelper", GLES20.glGetShaderInfoLog(handle));
            // The failed shader is deleted so its GL object isn't kept. 0 is returned because GL
            // never uses 0 as a shader name.
            GLES20.glDeleteShader(handle);
            return 0;
        }
        return handle;
    }

    /**
     * Binds the attributes to locations 0, 1, 2... in array order before linking.
     */
    public static int createAndLinkProgram(int vertexShaderHandle, int fragmentShaderHandle, String[] attributes) {
        int handle = GLES20.glCreateProgram();
        GLES20.glAttachShader(handle, vertexShaderHandle);
        GLES20.glAttachShader(handle, fragmentShaderHandle);
        for (int i = 0; i < attributes.length; i++) {
            // Bindings take effect only at link time, so they must come before glLinkProgram. For
            // example, {"a_Position","a_TexCoord"} maps to locations 0 and 1.
            GLES20.glBindAttribLocation(handle, i, attributes[i]);
        }
        GLES20.glLinkProgram(handle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            JLog.e("ShaderHelper", GLES20.glGetProgramInfoLog(handle));
            GLES20.glDeleteProgram(handle);
            return 0;
        }
        return handle;
    }
}
