// Replacement for the outside imaging kernel's Tools: the C#-style "as" cast.
package belvira.internal;

public final class Tools {
	private Tools() {
	}

	public static Object as(Object obj, Class<?> clazz) {
		return clazz.isInstance(obj) ? obj : null;
	}
}
