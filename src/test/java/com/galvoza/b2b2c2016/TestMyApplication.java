package com.galvoza.b2b2c2016;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Host adaptation for Robolectric, which picks "Test" + the manifest's application class by itself.
 * SoLoader finds no native library dir on this host, so it runs in test mode; Fresco is then set up again
 * with Java memory chunks and no native code, so that images load. MyApplication itself is unchanged.
 */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
		Fresco.shutDown();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true)
				.build());
	}
}
