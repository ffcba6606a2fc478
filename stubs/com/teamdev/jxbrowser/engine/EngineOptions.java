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
		private final RenderingMode renderingMode;
		private Language language;
		private String licenseKey;
		private Path userDataDir;

		private Builder(RenderingMode renderingMode) {
			this.renderingMode = renderingMode;
		}

		public Builder language(Language language) {
			this.language = language;
			return this;
		}

		public Builder licenseKey(String licenseKey) {
			this.licenseKey = licenseKey;
			return this;
		}

		public Builder userDataDir(Path userDataDir) {
			this.userDataDir = userDataDir;
			return this;
		}

		public EngineOptions build() {
			return new EngineOptions(this);
		}
	}
}
