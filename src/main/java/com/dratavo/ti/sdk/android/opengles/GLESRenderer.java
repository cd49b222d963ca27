package com.dratavo.ti.sdk.android.opengles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Renders a grayscale image as a textured, lit height field. The image at mHeightMapPath supplies the
 * heights and the image at mTexturePath the texture. deltaX, deltaY and scale are volatile so that
 * writes from another thread are seen by onDrawFrame.
 */
public class GLESRenderer implements GLSurfaceView.Renderer {

	public int programHandle;
	public int mvpMatrixLocation;
	public int mvMatrixLocation;
	public int lightPosLocation;
	public int positionLocation;
	public int normalLocation;
	public int texCoordLocation;
	public int textureHandle;
	/** Used to hold a light centered on the origin in model space. We need a 4th coordinate so we can get translations to work when
	 * we multiply this by our transformation matrices. */
	public final float[] originVector = {0.0f, 0.0f, 0.0f, 1.0f};
	/** Holds the model matrix. This is used to place the model in the correct position in world space. */
	public final float[] modelMatrix = new float[16];
	public TerrainMesh terrainMesh;
	/** Store the view matrix. This can be thought of as our camera. This matrix transforms world space to eye space; it positions
	 * things relative to our eye. */
	public final float[] viewMatrix = new float[16];
	/** Store the projection matrix. This is used to project the scene onto a 2D viewport. */
	public final float[] projectionMatrix = new float[16];
	/** Allocate storage for the final combined matrix. This will be passed into the shader program. */
	public final float[] mvpMatrix = new float[16];
	/** Allocate storage for the rotating matrix. This accumulates the dragging motion on the model. */
	public final float[] rotationMatrix = new float[16];
	/** Allocate storage for the dragging matrix. This holds the dragging rotation of the current frame. */
	public final float[] gestureMatrix = new float[16];
	/** Temporary Matrices (used to calculate vectors for the light in different coordinates) */
	public final float[] lightModelMatrix = new float[16];
	public final float[] tempMatrix = new float[16];
	/** Holds the light position in world space. */
	public final float[] lightPosInWorldSpace = new float[4];
	/** Used to hold the current position of the light in eye space (after transformation via modelview matrix) */
	public final float[] lightPosInEyeSpace = new float[4];
	/**
	 * Row-major heights, one per pixel. It is filled by setColorImage and set back to null once a
	 * TerrainMesh has been built from it.
	 */
	public float[] mHeightData = null;
	public int mnWidth;
	public int mnHeight;
	public String mTexturePath;
	public String mHeightMapPath;
	public final AndroidGL20 gl;
	public final ErrorHandler errorHandler;
	/**
	 * Divisor used only to place the gesture pivot in onDrawFrame.
	 */
	public int mnComplexity;
	public volatile float deltaX;
	public volatile float deltaY;
	public volatile float scale = 1f;
	/**
	 * 1 and 2 select the height formulas in setColorImage; any other value leaves every height at
	 * 0.
	 */
	public int mapMode;
	public float averageHeight = 0f;
	/**
	 * 1 draws triangles and 2 draws lines; any other value draws nothing.
	 */
	public int stripMode = 1;
	public Context context;

	public GLESRenderer(String texturePath, String heightMapPath, Context context, int mode, ErrorHandler errorHandler) {
		new BaseLoaderCallback(this.context) {
			@Override
			public void onManagerConnected(int status) {
				System.gc();
				Mat mat = new Mat();
				mat = Imgcodecs.imread(mHeightMapPath);

				mnWidth = mat.cols();
				mnHeight = mat.rows();

				Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);

				mHeightData = new float[mnWidth * mnHeight];
				averageHeight = 0f;
				int i=0;
				int rowsToCheck = mat.rows();
				int colsToCheck = mat.cols();
				byte[] data = new byte[(int) (mat.total() * mat.channels())];
				mat.get(0, 0, data);

				for (int x = 0; x < rowsToCheck; x++) {
					for (int y = 0; y < colsToCheck; y++) {
						int index = x * colsToCheck + y;
						int value = data[index];
						if (value < 0)
							value += 256;

						if(mapMode==1)
							mHeightData[index] =((float)(value-50)) / 60.0f;
						else if(mapMode==2)
							mHeightData[index] =((float)(256-value)) / 150.0f;

						averageHeight += mHeightData[index];
						i++;
					}
				}
				averageHeight /= (float) i;
				mat.release();
				System.gc();
			}
		};
		this.context = context;
		this.mapMode = mode;
		mnComplexity = 8;
		mTexturePath = texturePath;
		mHeightMapPath = heightMapPath;

		// setColorImage reads mapMode and mHeightMapPath, so both assignments must come first.
		setColorImage(mHeightMapPath);

		this.errorHandler = errorHandler;
		gl = new AndroidGL20();
	}

	/**
	 * Redraws at once through terrainMesh, so the mesh must already exist.
	 */
	public void changeStripMode(int stripMode) {
		this.stripMode = stripMode;
		terrainMesh.draw();
	}

	public int getStripMode() {
		return this.stripMode;
	}

	/**
	 * Each frame folds the pending gesture into rotationMatrix, rebuilds the model matrix from it,
	 * uploads the matrices and the light, and draws. The program, view and projection must already
	 * be set by the surface callbacks.
	 */
	@Override
	public void onDrawFrame(GL10 gl10) {
		/** Clear the rendering surface. */
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		/** Set our per-vertex lighting program. */
		GLES20.glUseProgram(programHandle);

		/** Set program handles for terrain drawing. */
		mvpMatrixLocation = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
		mvMatrixLocation = GLES20.glGetUniformLocation(programHandle, "u_MVMatrix");
		lightPosLocation = GLES20.glGetUniformLocation(programHandle, "u_LightPos");
		positionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
		normalLocation = GLES20.glGetAttribLocation(programHandle, "a_Normal");
		texCoordLocation = GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate");

		/** Set the active texture unit to texture unit 0. */
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		/** Bind texture to texture unit 0. */
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);

		/** Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0. */
		GLES20.glUniform1i(0, 0);

		/** Calculate light position */
		Matrix.setIdentityM(lightModelMatrix, 0);
		// The light sits 10 units down the world Y axis. It is moved into eye space with
		// viewMatrix because the shader does its lighting in eye space.
		Matrix.translateM(lightModelMatrix, 0, 0.0f, -10.0f, 0.0f);

		Matrix.multiplyMV(lightPosInWorldSpace, 0, lightModelMatrix, 0, originVector, 0);
		Matrix.multiplyMV(lightPosInEyeSpace, 0, viewMatrix, 0, lightPosInWorldSpace, 0);

		// The model matrix is rebuilt every frame: a fixed push of 12 units along -Z, times the
		// accumulated rotationMatrix.
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, 0f, 0f, -12f);

		Matrix.setIdentityM(gestureMatrix, 0);

		/** Rotate and scale the terrain around its centre point. */
		int xComplexity = mnWidth / mnComplexity;
		int yComplexity = mnHeight / mnComplexity;
		// The pivot uses the mesh's own X and Y formulas at the middle of a grid reduced by
		// mnComplexity, so it lands near the mesh centre. For an 800x600 image, xComplexity is 100
		// and yComplexity is 75, so dragX = 50/99*10-5 ≈ 0.05 and dragY = (1.33-37/99)*10-5 ≈
		// 4.56. The halves use integer division. A mnWidth below 16 makes the xComplexity - 1
		// divisor zero or negative.
		float dragX = (float) (xComplexity / 2) / (float) (xComplexity - 1) * 10.0f - 5.0f;
		// As in the mesh, Y is divided by the width-based count, not by yComplexity.
		float dragY = (1.33f - (float) (yComplexity / 2) / (float) (xComplexity - 1)) * 10.0f - 5.0f;
		float dragZ = averageHeight;
		// Translating to the pivot, rotating, scaling and translating back makes the rotation and
		// scale act about the pivot; reordering these steps moves the pivot.
		Matrix.translateM(gestureMatrix, 0, dragX, dragY, dragZ);
		// deltaX turns about the Y axis and deltaY about the X axis, both in degrees.
		Matrix.rotateM(gestureMatrix, 0, deltaX, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(gestureMatrix, 0, deltaY, 1.0f, 0.0f, 0.0f);
		Matrix.scaleM(gestureMatrix, 0, scale, scale, scale);
		Matrix.translateM(gestureMatrix, 0, -dragX, -dragY, -dragZ);

		// Consumed gesture values are reset so that each drag or pinch amount is applied only
		// once.
		deltaX = 0;
		deltaY = 0;
		scale = 1f;

		// The gesture is multiplied on the left, so it applies after the rotation already
		// accumulated. Scale compounds the same way.
		Matrix.multiplyMM(tempMatrix, 0, gestureMatrix, 0, rotationMatrix, 0);
		System.arraycopy(tempMatrix, 0, rotationMatrix, 0, 16);
		Matrix.multiplyMM(tempMatrix, 0, modelMatrix, 0, rotationMatrix, 0);
		System.arraycopy(tempMatrix, 0, modelMatrix, 0, 16);

		// mvpMatrix holds model-view first. It is uploaded as u_MVMatrix before being overwritten
		// with projection times model-view.
		Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(mvMatrixLocation, 1, false, mvpMatrix, 0);
		Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
		System.arraycopy(tempMatrix, 0, mvpMatrix, 0, 16);

		/** Pass in the combined matrix. */
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

		/** Pass in the light position in eye space. */
		GLES20.glUniform3f(lightPosLocation, lightPosInEyeSpace[0], lightPosInEyeSpace[1], lightPosInEyeSpace[2]);

		/** Render the model. */
		terrainMesh.draw();
	}

	/**
	 * Builds a frustum with near plane 1 and half-height 1/3, which gives a vertical field of view
	 * of about 36.9 degrees; the width follows the aspect ratio. For 1080x1920 the ratio is
	 * 0.5625, and the near plane spans ±0.1875 by ±0.333.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		/** Tell OpenGL to render the view within the entire surface. */
		GLES20.glViewport(0, 0, width, height);

		float ratio = (float) width / height;
		float left = -ratio / 3;
		float right = ratio / 3;
		float bottom = -1.0f / 3;
		float top = 1.0f / 3;
		float near = 1.0f;
		float far = 1000f;

		Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
	}

	/**
	 * Runs on the GL thread with the context current, which the buffer, shader and texture calls
	 * need. Building the mesh releases mHeightData. Building another mesh without calling
	 * setColorImage again throws inside TerrainMesh, and the error is reported through
	 * errorHandler as a buffer creation error.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
		/** Initialize the buffers. */
		terrainMesh = new TerrainMesh();

		/** Set the background clear color to black. */
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

		/** Enable depth testing */
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		/** Position the eye in front of the origin. Set the view matrix. This matrix can be said to represent the camera position. */
		Matrix.setLookAtM(viewMatrix, 0, 0f, -3f, 0.5f, 0f, 0f, -5f, 0f, 1f, 0f);

		/** Load in the vertex shader. */
		String vertexShaderVariable = getVertexShader();
		/** Load in the fragment shader. */
		String fragmentShaderVariable = getFragmentShader();

		int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderVariable);
		int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderVariable);
		programHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[]{"a_Position", "a_Normal", "a_TexCoordinate"});

		/** Load the texture */
		textureHandle = TextureHelper.loadTexture(mTexturePath);

		// Starting from identity means no accumulated rotation until the first gesture.
		Matrix.setIdentityM(rotationMatrix, 0);
	}

	/**
	 * Decodes the image at mHeightMapPath to 8-bit gray and maps each pixel to a height according to
	 * mapMode. It also sets mnWidth, mnHeight and averageHeight; the pivot uses averageHeight as
	 * its Z.
	 */
	public void setColorImage(String imgFilepath) {
		System.gc();
		Mat mat = new Mat();

		mat = Imgcodecs.imread(mHeightMapPath);
		mnWidth = mat.cols();
		mnHeight = mat.rows();

		// After the gray conversion there is one channel, so x * cols + y addresses exactly one
		// pixel in data.
		Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);

		mHeightData = new float[mnWidth * mnHeight];
		averageHeight = 0f;
		int i = 0;
		int rowsToCheck = mat.rows();
		int colsToCheck = mat.cols();
		byte[] data = new byte[(int) (mat.total() * mat.channels())];
		mat.get(0, 0, data);

		for (int x = 0; x < rowsToCheck; x++) {
			for (int y = 0; y < colsToCheck; y++) {
				int index = x * colsToCheck + y;
				int value = data[index];
				// Java bytes are signed; adding 256 restores the range 0..255.
				if (value < 0)
					value += 256;

				// In mode 1, value 50 maps to 0, 255 to about 3.42 and 0 to about -0.83. Mode 2
				// inverts the scale: 0 maps to about 1.71 and 255 to about 0.007.
				if(mapMode==1)
					mHeightData[index] =((float)(value-50)) / 60.0f;
				else if(mapMode==2)
					mHeightData[index] =((float)(256-value)) / 150.0f;

				averageHeight+=mHeightData[index];
				i++;
			}
		}
		// For an image with no pixels, i is 0 and the average becomes NaN.
		averageHeight /= (float) i;
		mat.release();
		System.gc();
	}



	/**
	 * Clears pending gestures and the accumulated rotation, so the next frame shows the initial
	 * view.
	 */
	public void setInitTransformation() {
		deltaX = 0;
		deltaY = 0;
		scale = 1f;
		Matrix.setIdentityM(rotationMatrix, 0);
	}

	/**
	 * The diffuse term is attenuated by 1/(1 + 0.25·distance), and 0.7 ambient is added on top.
	 * The factor can therefore exceed 1.0, and gl_FragColor clamps the result.
	 */
	public String getFragmentShader() {
		return "precision mediump float;\t\t\t\n" +
				"uniform vec3 u_LightPos;       \t\n" +
				"uniform sampler2D u_Texture;   \t\n" +
				"varying vec3 v_Position;\t\t\t\n" +// Interpolated position for this fragment.
				"varying vec3 v_Normal;        \t\n" +// Interpolated normal for this fragment.
				"varying vec2 v_TexCoordinate;  \t\n" +// Texture coordinate.

				"void main()                    \t\n" +
				"{                              \t\n" +
				// Will be used for attenuation.
				"float distance = length(u_LightPos - v_Position);\n" +
				// Get a lighting direction vector from the light to the vertex.
				"vec3 lightVector = normalize(u_LightPos - v_Position);\n" +
				// Calculate the dot product of the light vector and vertex normal. If the normal and light vector are
				// pointing in the same direction then it will get max illumination.
				"float diffuse = max(dot(v_Normal, lightVector), 0.0);\n" +
				// Attenuate the light based on distance.
				"diffuse = diffuse * (1.0 / (1.0 + (0.25 * distance)));\n" +
				// Add ambient lighting.
				"diffuse = diffuse + 0.7;  \t\t\n" +
				// Multiply the color by the illumination level. It will be interpolated across the triangle.
				"gl_FragColor = (diffuse * texture2D(u_Texture, v_TexCoordinate));\n" +
				"}       \t\t\t\t\t\t\t\n";
	}

	/**
	 * Normals use w = 0, so the model-view translation leaves them unchanged. They are not
	 * renormalized, so pinch scaling changes their length.
	 */
	public String getVertexShader() {
		return "uniform mat4 u_MVPMatrix;\t\t\t\n" +
				"uniform mat4 u_MVMatrix;\t\t\t\n" +
				"attribute vec4 a_Position;\t\t\n" +// Per-vertex position information we will pass in.
				"attribute vec3 a_Normal;\t\t\t\n" +// Per-vertex normal information we will pass in.
				"attribute vec2 a_TexCoordinate;\t\n" +// Per-vertex texture coordinate information we will pass in.
				"varying vec3 v_Position;\t\t\t\n" +// This will be passed into the fragment shader.
				"varying vec3 v_Normal;\t\t\t\n" +// This will be passed into the fragment shader.
				"varying vec2 v_TexCoordinate;  \t\n" +// This will be passed into the fragment shader.
				"void main()                      \n" +
				"{                                \n" +
				// Transform the vertex into eye space.
				"v_Position = vec3(u_MVMatrix * a_Position);\n" +
				// Pass through the texture coordinate.
				"v_TexCoordinate = a_TexCoordinate;\n" +
				// Transform the normal's orientation into eye space.
				"v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));\n" +
				// gl_Position is a special variable used to store the final position.
				// Multiply the vertex by the matrix to get the final point in normalized screen coordinates.
				"gl_Position = u_MVPMatrix * a_Position;\n" +
				"}\t\t\t\t\t\t\t\t\n";
	}


	/**
	 * Encapsulated terrain mesh. Stores the interlaced vertex data in a vbo, then for each frame we just draw our terrain mesh.
	 */
	public class TerrainMesh {
		/** Buffer handle of the interleaved vertex data: x, y, z, normal.x, normal.y, normal.z, texu, texv */
		public final int[] vertexBufferIds = new int[1];
		/**
		 * Index buffer handle. It stays 0 until glGenBuffers succeeds, and draw() checks both
		 * handles.
		 */
		public final int[] indexBufferIds = new int[1];
		/** Number of indices in the index buffer. */
		public int indexCount;

		/**
		 * Needs mnWidth and mnHeight of at least 2, since each appears in a divisor minus one.
		 * Indices are stored as 16 bits and drawn as unsigned, so mnWidth * mnHeight must not
		 * exceed 65536.
		 */
		public TerrainMesh() {
			try {
				// Eight floats per vertex (position 3, normal 3, texture 2), which matches the
				// 32-byte stride and the 0, 12 and 24 offsets in draw().
				final float[] vertexData = new float[mnWidth * mnHeight * 8];
				int offset = 0;
				float[] positions = {0f, 0f, 0f};
				float[] neighbour1 = {0f, 0f, 0f};
				float[] neighbour2 = {0f, 0f, 0f};
				float[] dirToNeighbour1 = {0f, 0f, 0f};
				float[] dirToNeighbour2 = {0f, 0f, 0f};
				float[] tempNormal = {0f, 0f, 0f};
				float[] normal = {0f, 0f, 0f};

				/** Loop through, calculating our positions, normals, and texture coordinates. */
				for (int i = 0; i < mnHeight; i++) {
					for (int j = 0; j < mnWidth; j++) {
						int index = j + i * mnWidth;
						float lastColumn = mnWidth - 1;

						/** Both axes are scaled by the width, so the mesh keeps the image's aspect ratio. */
						float centerX = j / lastColumn * 10.0f - 5.0f;
						float prevColX = (j - 1) / lastColumn * 10.0f - 5.0f;
						float nextColX = (j + 1) / lastColumn * 10.0f - 5.0f;
						// For a 640x480 image, X runs from -5 to 5 and Y from 8.3 on the first row
						// to about 0.80 on the last, so Y spans 7.5 for a 4:3 image.
						float centerY = (1.33f - i / lastColumn) * 10.0f - 5.0f;
						float prevRowY = (1.33f - (i - 1) / lastColumn) * 10.0f - 5.0f;
						float nextRowY = (1.33f - (i + 1) / lastColumn) * 10.0f - 5.0f;

						/** Add the coordinate to the FloatBuffer. */
						vertexData[offset++] = centerX;
						vertexData[offset++] = centerY;
						vertexData[offset++] = mHeightData[index];
						positions[0] = centerX;
						positions[1] = centerY;
						positions[2] = mHeightData[index];

						/** The vertex normal is the average of the normals of the adjacent triangles. */
						for (int k = 0; k < 3; k++) {
							normal[k] = 0f;
						}
						// Counts the triangles summed below; each one's unit normal adds with
						// equal weight.
						int validatedCount = 0;

						// The six triangles around an interior vertex follow the strip's diagonal,
						// which runs from (next row, col) to (row, col + 1). There is one triangle
						// in the next-row/next-column cell, two in the previous-row/next-column
						// cell, one in the previous-row/previous-column cell and two in the
						// next-row/previous-column cell. The neighbour order keeps every cross
						// product on the same side of the surface.
						if (j < (mnWidth - 1) && i < (mnHeight - 1)) {
							neighbour1[0] = centerX;
							neighbour1[1] = nextRowY;
							neighbour1[2] = mHeightData[j + (i + 1) * mnWidth];
							neighbour2[0] = nextColX;
							neighbour2[1] = centerY;
							neighbour2[2] = mHeightData[(j + 1) + i * mnWidth];
							dirToNeighbour1[0] = neighbour1[0] - positions[0];
							dirToNeighbour1[1] = neighbour1[1] - positions[1];
							dirToNeighbour1[2] = neighbour1[2] - positions[2];
							dirToNeighbour2[0] = neighbour2[0] - positions[0];
							dirToNeighbour2[1] = neighbour2[1] - positions[1];
							dirToNeighbour2[2] = neighbour2[2] - positions[2];
							tempNormal[0] = dirToNeighbour1[1] * dirToNeighbour2[2] - dirToNeighbour1[2] * dirToNeighbour2[1];
							tempNormal[1] = dirToNeighbour1[2] * dirToNeighbour2[0] - dirToNeighbour1[0] * dirToNeighbour2[2];
							tempNormal[2] = dirToNeighbour1[0] * dirToNeighbour2[1] - dirToNeighbour1[1] * dirToNeighbour2[0];
							float len = Matrix.length(tempNormal[0], tempNormal[1], tempNormal[2]);
							for (int k = 0; k < 3; k++) {
								normal[k] += tempNormal[k] / len;
							}
							validatedCount++;
						}

						if (j < (mnWidth - 1) && i > 0) {
							neighbour1[0] = nextColX;
							neighbour1[1] = centerY;
							neighbour1[2] = mHeightData[(j + 1) + i * mnWidth];
							neighbour2[0] = nextColX;
							neighbour2[1] = prevRowY;
							neighbour2[2] = mHeightData[(j + 1) + (i - 1) * mnWidth];
							dirToNeighbour1[0] = neighbour1[0] - positions[0];
							dirToNeighbour1[1] = neighbour1[1] - positions[1];
							dirToNeighbour1[2] = neighbour1[2] - positions[2];
							dirToNeighbour2[0] = neighbour2[0] - positions[0];
							dirToNeighbour2[1] = neighbour2[1] - positions[1];
							dirToNeighbour2[2] = neighbour2[2] - positions[2];
							tempNormal[0] = dirToNeighbour1[1] * dirToNeighbour2[2] - dirToNeighbour1[2] * dirToNeighbour2[1];
							tempNormal[1] = dirToNeighbour1[2] * dirToNeighbour2[0] - dirToNeighbour1[0] * dirToNeighbour2[2];
							tempNormal[2] = dirToNeighbour1[0] * dirToNeighbour2[1] - dirToNeighbour1[1] * dirToNeighbour2[0];
							float len = Matrix.length(tempNormal[0], tempNormal[1], tempNormal[2]);
							for (int k = 0; k < 3; k++) {
								normal[k] += tempNormal[k] / len;
							}
							validatedCount++;

							neighbour1[0] = nextColX;
							neighbour1[1] = prevRowY;
							neighbour1[2] = mHeightData[(j + 1) + (i - 1) * mnWidth];
							neighbour2[0] = centerX;
							neighbour2[1] = prevRowY;
							neighbour2[2] = mHeightData[j + (i - 1) * mnWidth];
							dirToNeighbour1[0] = neighbour1[0] - positions[0];
							dirToNeighbour1[1] = neighbour1[1] - positions[1];
							dirToNeighbour1[2] = neighbour1[2] - positions[2];
							dirToNeighbour2[0] = neighbour2[0] - positions[0];
							dirToNeighbour2[1] = neighbour2[1] - positions[1];
							dirToNeighbour2[2] = neighbour2[2] - positions[2];
							tempNormal[0] = dirToNeighbour1[1] * dirToNeighbour2[2] - dirToNeighbour1[2] * dirToNeighbour2[1];
							tempNormal[1] = dirToNeighbour1[2] * dirToNeighbour2[0] - dirToNeighbour1[0] * dirToNeighbour2[2];
							tempNormal[2] = dirToNeighbour1[0] * dirToNeighbour2[1] - dirToNeighbour1[1] * dirToNeighbour2[0];
							float lenWest = Matrix.length(tempNormal[0], tempNormal[1], tempNormal[2]);
							for (int k = 0; k < 3; k++) {
								normal[k] += tempNormal[k] / lenWest;
							}
							validatedCount++;
						}

						if (j > 0 && i > 0) {
							neighbour1[0] = centerX;
							neighbour1[1] = prevRowY;
							neighbour1[2] = mHeightData[j + (i - 1) * mnWidth];
							neighbour2[0] = prevColX;
							neighbour2[1] = centerY;
							neighbour2[2] = mHeightData[(j - 1) + i * mnWidth];
							dirToNeighbour1[0] = neighbour1[0] - positions[0];
							dirToNeighbour1[1] = neighbour1[1] - positions[1];
							dirToNeighbour1[2] = neighbour1[2] - positions[2];
							dirToNeighbour2[0] = neighbour2[0] - positions[0];
							dirToNeighbour2[1] = neighbour2[1] - positions[1];
							dirToNeighbour2[2] = neighbour2[2] - positions[2];
							tempNormal[0] = dirToNeighbour1[1] * dirToNeighbour2[2] - dirToNeighbour1[2] * dirToNeighbour2[1];
							tempNormal[1] = dirToNeighbour1[2] * dirToNeighbour2[0] - dirToNeighbour1[0] * dirToNeighbour2[2];
							tempNormal[2] = dirToNeighbour1[0] * dirToNeighbour2[1] - dirToNeighbour1[1] * dirToNeighbour2[0];
							float len = Matrix.length(tempNormal[0], tempNormal[1], tempNormal[2]);
							for (int k = 0; k < 3; k++) {
								normal[k] += tempNormal[k] / len;
							}
							validatedCount++;
						}

						if (j > 0 && i < (mnHeight - 1)) {
							neighbour1[0] = prevColX;
							neighbour1[1] = centerY;
							neighbour1[2] = mHeightData[(j - 1) + i * mnWidth];
							neighbour2[0] = prevColX;
							neighbour2[1] = nextRowY;
							neighbour2[2] = mHeightData[(j - 1) + (i + 1) * mnWidth];
							dirToNeighbour1[0] = neighbour1[0] - positions[0];
							dirToNeighbour1[1] = neighbour1[1] - positions[1];
							dirToNeighbour1[2] = neighbour1[2] - positions[2];
							dirToNeighbour2[0] = neighbour2[0] - positions[0];
							dirToNeighbour2[1] = neighbour2[1] - positions[1];
							dirToNeighbour2[2] = neighbour2[2] - positions[2];
							tempNormal[0] = dirToNeighbour1[1] * dirToNeighbour2[2] - dirToNeighbour1[2] * dirToNeighbour2[1];
							tempNormal[1] = dirToNeighbour1[2] * dirToNeighbour2[0] - dirToNeighbour1[0] * dirToNeighbour2[2];
							tempNormal[2] = dirToNeighbour1[0] * dirToNeighbour2[1] - dirToNeighbour1[1] * dirToNeighbour2[0];
							float len = Matrix.length(tempNormal[0], tempNormal[1], tempNormal[2]);
							for (int k = 0; k < 3; k++) {
								normal[k] += tempNormal[k] / len;
							}
							validatedCount++;

							neighbour1[0] = prevColX;
							neighbour1[1] = nextRowY;
							neighbour1[2] = mHeightData[(j - 1) + (i + 1) * mnWidth];
							neighbour2[0] = centerX;
							neighbour2[1] = nextRowY;
							neighbour2[2] = mHeightData[j + (i + 1) * mnWidth];
							dirToNeighbour1[0] = neighbour1[0] - positions[0];
							dirToNeighbour1[1] = neighbour1[1] - positions[1];
							dirToNeighbour1[2] = neighbour1[2] - positions[2];
							dirToNeighbour2[0] = neighbour2[0] - positions[0];
							dirToNeighbour2[1] = neighbour2[1] - positions[1];
							dirToNeighbour2[2] = neighbour2[2] - positions[2];
							tempNormal[0] = dirToNeighbour1[1] * dirToNeighbour2[2] - dirToNeighbour1[2] * dirToNeighbour2[1];
							tempNormal[1] = dirToNeighbour1[2] * dirToNeighbour2[0] - dirToNeighbour1[0] * dirToNeighbour2[2];
							tempNormal[2] = dirToNeighbour1[0] * dirToNeighbour2[1] - dirToNeighbour1[1] * dirToNeighbour2[0];
							float lenSouth = Matrix.length(tempNormal[0], tempNormal[1], tempNormal[2]);
							for (int k = 0; k < 3; k++) {
								normal[k] += tempNormal[k] / lenSouth;
							}
							validatedCount++;
						}

						// This is the mean of unit normals and is not renormalized, so it is
						// shorter than 1 where the faces tilt differently. validatedCount is 0
						// only when a side is 1.
						normal[0] /= validatedCount;
						normal[1] /= validatedCount;
						normal[2] /= validatedCount;
						vertexData[offset++] = normal[0];
						vertexData[offset++] = normal[1];
						vertexData[offset++] = normal[2];

						/** Add the U, V texture coordinates. */
						vertexData[offset++] = (float) j / (float) (mnWidth - 1);
						// V is 0 on the first image row and 1 on the last.
						vertexData[offset++] = (float) i / (float) (mnHeight - 1);
					}
				}

				// Heights are dropped once copied into vertexData; see onSurfaceCreated.
				mHeightData = null;

				final FloatBuffer positionDataBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
						.order(ByteOrder.nativeOrder())
						.asFloatBuffer();

				positionDataBuffer.put(vertexData).position(0);

				System.gc();
				/** Indexes: one triangle strip per row pair, joined by repeated (degenerate) indices. */
				int numStripsRequired = mnHeight - 1;
				// Each of the mnHeight - 1 strips emits 2 * mnWidth indices, and each join adds 2
				// repeats. For a 4x3 grid that is 2 * 8 + 2 = 18.
				int indexCount = (mnWidth * 2) * numStripsRequired + (numStripsRequired - 1) * 2;
				short[] indexData = new short[indexCount];
				int writingPosition = 0;
				for (int j = 0; j < numStripsRequired; j++) {
					if (j > 0) {
						// Repeating the last index of one strip and the first of the next makes
						// zero-area triangles that join all strips in one draw call. Two repeats
						// keep the count even, so the triangle winding lines up in every strip. In
						// line mode the join shows as a line across the row.
						indexData[writingPosition++] = (short) (j * mnWidth);// repeat first
					}
					for (int i = 0; i < mnWidth; i++) {
						indexData[writingPosition++] = (short) (j * mnWidth + i);// one strip
						indexData[writingPosition++] = (short) ((j + 1) * mnWidth + i);// next row
					}
					if (j < mnHeight - 2) {
						indexData[writingPosition++] = (short) ((j + 1) * mnWidth + (mnWidth - 1));// repeat last
					}
				}

				this.indexCount = indexCount;

				// Short.SIZE / 8 gives 2 bytes per index.
				final ShortBuffer indexBuffer = ByteBuffer.allocateDirect(indexCount * Short.SIZE / 8)
						.order(ByteOrder.nativeOrder())
						.asShortBuffer();

				indexBuffer.put(indexData).position(0);

				System.gc();
				/** Create a new buffer in OpenGL and store its ID. */
				GLES20.glGenBuffers(1, vertexBufferIds, 0);

				GLES20.glGenBuffers(1, indexBufferIds, 0);

				// The upload happens only if both handles are nonzero; otherwise draw() skips.
				if (vertexBufferIds[0] > 0 && indexBufferIds[0] > 0) {
					/** Bind to the buffer. Future commands will affect this buffer specifically. */
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);

					/** Transfer data into the buffer. Initially, data will be copied from main memory into the GPU's memory. After
					 * this, we can free the main memory. */
					GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, positionDataBuffer.capacity() * 4, positionDataBuffer, GLES20.GL_STATIC_DRAW);

					GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferIds[0]);
					GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);

					/** Unbind the current buffer. */
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
					GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
				} else {
					errorHandler.onError(ErrorHandler.ErrorType.BUFFER_CREATION_ERROR, "glGenBuffers");
				}
			} catch (Throwable tr) {
				errorHandler.onError(ErrorHandler.ErrorType.BUFFER_CREATION_ERROR, tr.getLocalizedMessage());
			}
		}

		public void draw() {
			// Does nothing until both buffers exist. The normalized flag has no effect on GL_FLOAT
			// attributes.
			if (vertexBufferIds[0] > 0 && indexBufferIds[0] > 0) {
				/** Bind to the buffer. Future commands will affect this buffer specifically. */
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);

				/** Pass in the position information (stride of 8 floats = 32 bytes) */
				gl.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, true, 32, 0);
				GLES20.glEnableVertexAttribArray(positionLocation);

				/** Pass in the normal information */
				gl.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, true, 32, 12);
				GLES20.glEnableVertexAttribArray(normalLocation);

				/** Pass in the texture coordinate information */
				gl.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 32, 24);
				GLES20.glEnableVertexAttribArray(texCoordLocation);

				GLES20.glDisable(GLES20.GL_BLEND);

				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferIds[0]);
				// Triangles and lines use the same indices; any other mode binds and unbinds
				// without drawing.
				if (stripMode == 1)
					gl.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
				else if (stripMode == 2)
					gl.glDrawElements(GLES20.GL_LINE_STRIP, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);

				/** Unbind the current buffer. */
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			}
		}
	}

}
