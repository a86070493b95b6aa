/*
 * Builds direct, native-order buffers for one quad that GL can read. The six indices form the
 * triangles (0,1,3) and (1,2,3) over four corners, with matching UV pairs. Sizes are 6 shorts
 * times 2 = 12 bytes and 8 floats times 4 = 32 bytes. Positions are rewound to 0 so reads start at
 * the first element.
 */
package com.game.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class QuadMesh {
	public ShortBuffer indexBuffer;	
	FloatBuffer scratchBuffer;
	public FloatBuffer texCoordBuffer;
	
	public QuadMesh() {
		indexBuffer=null;
		scratchBuffer=null;
		texCoordBuffer=null;
	}

	
	public final void initBuffers() {
		short indices[] = { 0, 1, 3, 1, 2, 3 };
		float texCoords[] = {0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f}; 
		
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(indices.length << 1);
		byteBuf.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuf.asShortBuffer();		
			
		byteBuf = ByteBuffer.allocateDirect((texCoords.length) << 2); 			
		byteBuf.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuf.asFloatBuffer();

		indexBuffer.put(indices);
		texCoordBuffer.put(texCoords);
		indexBuffer.position(0);
		texCoordBuffer.position(0);
	}
	
}
