// Licence stand-in for the outside imaging kernel's use logging (InternalKernelTools.logUse). It runs the caller's
// use-limit callback with a checker and throws a RasterException with the returned code when it is not SUCCESS.
// The checker refuses every page while the DOCUMENT feature is locked (see RasterSupport).
package belvira.internal;

import java.util.function.BiFunction;

import belvira.RasterException;
import belvira.RasterExceptionCode;
import belvira.RasterSupport;
import belvira.RasterSupportType;

public final class InternalKernelTools {
	private InternalKernelTools() {
	}

	public static class UseLimitCallbackChecker {
		private int _pageCount;

		public int getPageCount() {
			return _pageCount;
		}

		public void setPageCount(int value) {
			_pageCount = value;
		}

		public int checkPixelSize(int width, int height) {
			if (RasterSupport.isLocked(RasterSupportType.DOCUMENT)) {
				return RasterExceptionCode.DOCUMENT_NOT_ENABLED.getValue();
			}
			return RasterExceptionCode.SUCCESS.getValue();
		}
	}

	public static void logUse(String feature, int flags, BiFunction<UseLimitCallbackChecker, Object, Integer> limitCallback, Object userData) {
		if (limitCallback == null) {
			return;
		}
		Integer code = limitCallback.apply(new UseLimitCallbackChecker(), userData);
		if (code != null && code.intValue() != RasterExceptionCode.SUCCESS.getValue()) {
			throw new RasterException(RasterExceptionCode.forValue(code.intValue()));
		}
	}
}
