// Replacement for the outside imaging kernel's GlobalMemoryThresholds: holds the memory limits the kernel is given.
package belvira;

public class GlobalMemoryThresholds {
	private long _maximumConventionalMemory = -1;

	public long getMaximumConventionalMemory() {
		return _maximumConventionalMemory;
	}

	public void setMaximumConventionalMemory(long value) {
		_maximumConventionalMemory = value;
	}
}
