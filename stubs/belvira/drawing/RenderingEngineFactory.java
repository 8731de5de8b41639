// Plain stand-in for the outside rendering engine's RenderingEngineFactory: the one engine there is draws with Java 2D.
package belvira.drawing;

import belvira.drawing.internal.DrwEngineType;

public final class RenderingEngineFactory {
	private RenderingEngineFactory() {
	}

	/** The DrwEngineType value of the default engine. */
	public static int getDefaultEngine() {
		return DrwEngineType.JAVA2D.getValue();
	}
}
