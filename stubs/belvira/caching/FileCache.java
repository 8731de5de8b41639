// Replacement for the outside caching library's FileCache: each item is a file of its Java-serialised value beside a file of its policy, in a folder per region; expired items count as absent and are removed.
package belvira.caching;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.stream.Stream;

import belvira.ArgumentNullException;
import belvira.RasterException;

public class FileCache extends ObjectCache {
	private static final String VALUE_EXTENSION = ".value";
	private static final String POLICY_EXTENSION = ".policy";

	private final File _folder;

	public FileCache(String folder) {
		this(folder != null ? new File(folder) : null);
	}

	public FileCache(File folder) {
		if (folder == null) {
			throw new ArgumentNullException("folder");
		}
		_folder = folder.getAbsoluteFile();
		if (!_folder.isDirectory() && !_folder.mkdirs()) {
			throw new RasterException("Cannot create the cache folder " + _folder);
		}
	}

	@Override
	public String getName() {
		return "FileCache";
	}

	@Override
	public EnumSet<DefaultCacheCapabilities> getDefaultCacheCapabilities() {
		return EnumSet.of(DefaultCacheCapabilities.SERIALIZATION, DefaultCacheCapabilities.CACHE_REGIONS);
	}

	@Override
	public synchronized boolean contains(String key, String regionName) {
		return readPolicy(key, regionName) != null;
	}

	@Override
	public synchronized <T> CacheItem<T> addOrGetExisting(CacheItem<T> item, Class<?> classOfT, CacheItemPolicy policy) {
		if (item == null) {
			throw new ArgumentNullException("item");
		}
		CacheItem<T> existing = getCacheItem(item.getKey(), classOfT, item.getRegionName());
		if (existing != null) {
			return existing;
		}
		writeValue(item.getKey(), item.getRegionName(), item.getValue());
		writePolicy(item.getKey(), item.getRegionName(), toPolicy(policy));
		return new CacheItem<T>(item.getKey(), null, item.getRegionName());
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> CacheItem<T> getCacheItem(String key, Class<?> classOfT, String regionName) {
		long[] policy = readPolicy(key, regionName);
		if (policy == null) {
			return null;
		}
		T value = (T)readValue(key, regionName);
		touch(key, regionName, policy);
		return new CacheItem<T>(key, value, regionName);
	}

	@Override
	public synchronized void deleteItem(String key, String regionName) {
		try {
			Files.deleteIfExists(itemFile(key, regionName, POLICY_EXTENSION).toPath());
			Files.deleteIfExists(itemFile(key, regionName, VALUE_EXTENSION).toPath());
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	@Override
	public synchronized void deleteRegion(String regionName) {
		Path folder = regionFolder(regionName).toPath();
		if (!Files.exists(folder)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			for (Path path : (Iterable<Path>)paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(path);
			}
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	@Override
	public synchronized <T> boolean updateCacheItem(CacheItem<T> item, Class<?> classOfT) {
		if (item == null) {
			throw new ArgumentNullException("item");
		}
		long[] policy = readPolicy(item.getKey(), item.getRegionName());
		if (policy == null) {
			return false;
		}
		writeValue(item.getKey(), item.getRegionName(), item.getValue());
		touch(item.getKey(), item.getRegionName(), policy);
		return true;
	}

	@Override
	public synchronized void updatePolicy(String key, CacheItemPolicy policy, String regionName) {
		if (readPolicy(key, regionName) != null) {
			writePolicy(key, regionName, toPolicy(policy));
		}
	}

	@Override
	public synchronized CacheItemPolicy getPolicy(String key, String regionName) {
		long[] policy = readPolicy(key, regionName);
		if (policy == null) {
			return null;
		}
		CacheItemPolicy result = new CacheItemPolicy();
		result.setAbsoluteExpiration(policy[0] != Long.MAX_VALUE ? new Date(policy[0]) : null);
		result.setSlidingExpiration(policy[1]);
		return result;
	}

	@Override
	public URI beginAddExternalResource(String key, String regionName, boolean readWrite) {
		// This stub throws for every external-resource and virtual-directory call and leaves both
		// capabilities out of getDefaultCacheCapabilities, while the library's FileCache supports
		// external resources and a virtual directory for its items.
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> void endAddExternalResource(boolean commit, String key, T value, Class<?> classOfT, CacheItemPolicy policy, String regionName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public URI getItemExternalResource(String key, String regionName, boolean readWrite) {
		throw new UnsupportedOperationException();
	}

	@Override
	public URI getItemVirtualDirectoryUrl(String key, String regionName) {
		throw new UnsupportedOperationException();
	}

	// Only a-z, 0-9, '_' and '-' stay; every other UTF-8 byte becomes %XX, so names are safe and distinct on any file system
	private static String encode(String name) {
		StringBuilder sb = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
				sb.append((char)c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return sb.toString();
	}

	private File regionFolder(String regionName) {
		if (regionName == null) {
			throw new ArgumentNullException("regionName");
		}
		if (regionName.isEmpty()) {
			throw new IllegalArgumentException("'regionName' cannot be empty");
		}
		return new File(_folder, encode(regionName));
	}

	private File itemFile(String key, String regionName, String extension) {
		if (key == null) {
			throw new ArgumentNullException("key");
		}
		return new File(regionFolder(regionName), encode(key) + extension);
	}

	// {absolute expiration in ms (Long.MAX_VALUE for none), sliding expiration in ms, last use in ms}
	private static long[] toPolicy(CacheItemPolicy policy) {
		if (policy == null) {
			return new long[] { Long.MAX_VALUE, 0, System.currentTimeMillis() };
		}
		Date absolute = policy.getAbsoluteExpiration();
		return new long[] { isInfinite(absolute) ? Long.MAX_VALUE : absolute.getTime(), policy.getSlidingExpiration(), System.currentTimeMillis() };
	}

	// The policy of a live item; an expired item (or half of one) is deleted and gives null
	private long[] readPolicy(String key, String regionName) {
		File policyFile = itemFile(key, regionName, POLICY_EXTENSION);
		if (!policyFile.isFile()) {
			return null;
		}
		long[] policy = new long[3];
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(policyFile.toPath())))) {
			for (int i = 0; i < policy.length; i++) {
				policy[i] = in.readLong();
			}
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
		long now = System.currentTimeMillis();
		boolean expired = now > policy[0] || (policy[1] > 0 && now - policy[2] > policy[1]);
		if (expired || !itemFile(key, regionName, VALUE_EXTENSION).isFile()) {
			deleteItem(key, regionName);
			return null;
		}
		return policy;
	}

	private void writePolicy(String key, String regionName, long[] policy) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			for (long value : policy) {
				out.writeLong(value);
			}
			Files.write(itemFile(key, regionName, POLICY_EXTENSION).toPath(), bytes.toByteArray());
		} catch (IOException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	// Marks the item as used now, for its sliding expiration
	private void touch(String key, String regionName, long[] policy) {
		if (policy[1] > 0) {
			policy[2] = System.currentTimeMillis();
			writePolicy(key, regionName, policy);
		}
	}

	private Object readValue(String key, String regionName) {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(itemFile(key, regionName, VALUE_EXTENSION).toPath())))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			throw RasterException.fromThrowable(ex);
		}
	}

	// Written to a temporary file first, so a value that fails to serialise leaves the old one in place
	private void writeValue(String key, String regionName, Object value) {
		File folder = regionFolder(regionName);
		File file = itemFile(key, regionName, VALUE_EXTENSION);
		File temp = null;
		try {
			Files.createDirectories(folder.toPath());
			temp = File.createTempFile("item", ".tmp", folder);
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(temp.toPath())))) {
				out.writeObject(value);
			}
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException ex) {
			if (temp != null) {
				temp.delete();
			}
			throw RasterException.fromThrowable(ex);
		}
	}
}
