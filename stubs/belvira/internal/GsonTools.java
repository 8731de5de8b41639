// Replacement for the outside imaging kernel's GsonTools: registers sub-types of a base type globally, so that the Gson
// from getGson writes each such value with a type field naming its sub-type and reads it back as that sub-type.
package belvira.internal;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public final class GsonTools {
	private static final Map<Class<?>, List<? extends Class<?>>> _derivedTypes = new ConcurrentHashMap<Class<?>, List<? extends Class<?>>>();
	private static final Map<Class<?>, String> _typePropertyNames = new ConcurrentHashMap<Class<?>, String>();

	private GsonTools() {
	}

	public static <T> void registerGlobalTypes(Class<T> baseType, List<Class<? extends T>> derivedTypes, String typePropertyName) {
		_derivedTypes.put(baseType, derivedTypes);
		_typePropertyNames.put(baseType, typePropertyName);
	}

	public static Gson getGson() {
		return new GsonBuilder().serializeNulls().registerTypeAdapterFactory(new TypeAdapterFactory() {
			@Override
			public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
				Class<?> baseType = findBaseType(type.getRawType());
				return baseType == null ? null : new TypedAdapter<R>(gson, this, baseType);
			}
		}).create();
	}

	private static Class<?> findBaseType(Class<?> type) {
		for (Map.Entry<Class<?>, List<? extends Class<?>>> entry : _derivedTypes.entrySet()) {
			if (entry.getKey() == type || entry.getValue().contains(type)) {
				return entry.getKey();
			}
		}
		return null;
	}

	private static final class TypedAdapter<R> extends TypeAdapter<R> {
		private final Gson _gson;
		private final TypeAdapterFactory _skip;
		private final String _typeProperty;

		TypedAdapter(Gson gson, TypeAdapterFactory skip, Class<?> baseType) {
			_gson = gson;
			_skip = skip;
			_typeProperty = _typePropertyNames.get(baseType);
		}

		@SuppressWarnings("unchecked")
		private TypeAdapter<Object> delegate(Class<?> type) {
			return (TypeAdapter<Object>)_gson.getDelegateAdapter(_skip, TypeToken.get(type));
		}

		@Override
		public void write(JsonWriter out, R value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}
			JsonObject json = delegate(value.getClass()).toJsonTree(value).getAsJsonObject();
			JsonObject typed = new JsonObject();
			typed.addProperty(_typeProperty, value.getClass().getName());
			for (Map.Entry<String, JsonElement> member : json.entrySet()) {
				typed.add(member.getKey(), member.getValue());
			}
			_gson.toJson(typed, out);
		}

		@SuppressWarnings("unchecked")
		@Override
		public R read(JsonReader in) throws IOException {
			JsonElement json = JsonParser.parseReader(in);
			if (json.isJsonNull()) {
				return null;
			}
			try {
				Class<?> type = Class.forName(json.getAsJsonObject().get(_typeProperty).getAsString());
				return (R)delegate(type).fromJsonTree(json);
			} catch (ClassNotFoundException ex) {
				throw new IOException(ex);
			}
		}
	}
}
