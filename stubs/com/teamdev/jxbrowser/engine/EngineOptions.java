/*
 * Stand-in for the JxBrowser library, which no registry here serves: only the members that the box
 * office calls. There is no browser engine behind it; see Engine.newInstance.
 */
package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;

public final class EngineOptions {

	private final Builder builder;

	private EngineOptions(Builder builder) {
		this.builder = builder;
	}

	public static Builder newBuilder(RenderingMode renderingMode) {
		return new Builder(renderingMode);
	}

	public String licenseKey() {
		return builder.licenseKey;
	}

	public static final class Builder {
		private String licenseKey;

		/** No engine renders here: the mode, language and data folder are taken and not kept */
		private Builder(RenderingMode renderingMode) {
		}

		public Builder language(Language language) {
			return this;
		}

		public Builder licenseKey(String licenseKey) {
			this.licenseKey = licenseKey;
			return this;
		}

		public Builder userDataDir(Path userDataDir) {
			return this;
		}

		public EngineOptions build() {
			return new EngineOptions(this);
		}
	}
}
