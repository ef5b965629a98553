/*
 * Protobuf-lite message with three fields: an int version, a key value held as ByteString, and an
 * AesCmacParams. The static setters write fields on a given instance, and the getters read them
 * back. dynamicMethod is the single entry point the protobuf runtime calls to get the default
 * instance, a new instance, a builder, the message layout and the parser. Parsing from bytes goes
 * through parseFrom, which relies on DEFAULT_INSTANCE being registered in the static block.
 */
package unnamed;

import com.google.crypto.tink.proto.AesCmacParams;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public final class ConfigMessage extends GeneratedMessageLite {
	/**
	 * Created on first request in dynamicMethod's parser case; volatile makes the double-checked
	 * locking there publish a fully built parser.
	 */
	private static volatile Parser PARSER;
	public static final int PARAMS_FIELD_NUMBER = 3;
	public static final int KEY_VALUE_FIELD_NUMBER = 2;
	public static final int VERSION_FIELD_NUMBER = 1;
	private static final ConfigMessage DEFAULT_INSTANCE;
	private AesCmacParams params_;
	private int version_;
	/**
	 * Starts as ByteString.EMPTY, so getKeyValue returns empty bytes until setKeyValue is called.
	 */
	private ByteString keyValue_ = ByteString.EMPTY;
	static {
		ConfigMessage defaultInstance = new ConfigMessage();
		DEFAULT_INSTANCE = defaultInstance;
		registerDefaultInstance(ConfigMessage.class, defaultInstance);
	}
	public static CloneableWrapper newBuilder() {
		return (CloneableWrapper)DEFAULT_INSTANCE.createBuilder();
	}
	public static ConfigMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return (ConfigMessage) parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static void clearVersion(ConfigMessage thisArg) {
		thisArg.version_ = 0;
	}

	public static void setKeyValue(ConfigMessage thisArg, ByteString keyValue) {
		// Dereferencing thisArg makes a null target fail with NullPointerException before any
		// field is written.
		thisArg.getClass();
		thisArg.keyValue_ = keyValue;
	}

	public static void setParams(ConfigMessage thisArg, AesCmacParams params) {
		// Both the target and params are dereferenced first, so a null for either throws before
		// params_ changes.
		thisArg.getClass();
		params.getClass();
		thisArg.params_ = params;
	}

	/**
	 * An unset params_ yields AesCmacParams' default instance, so callers never receive null.
	 */
	public final AesCmacParams getParams() {
		AesCmacParams params = params_;
		if (params == null) {
			params = AesCmacParams.getDefaultInstance();
		}

		return params;
	}

	public final int getVersion() {
		return version_;
	}

	@Override
	protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
		// Cases follow the declaration order of GeneratedMessageLite.MethodToInvoke, so the case
		// numbers must stay in step with that enum.
		switch (method.ordinal()) {
			case 0:
				// Reports the message as already initialized.
				return (byte)1;
			case 1:
				return null;
			case 2:
				// field names are resolved by reflection and must match the declared fields
				Object[] fieldNames = {"version_", "keyValue_", "params_"};
				return newMessageInfo(DEFAULT_INSTANCE, "", fieldNames);
			case 3:
				return new ConfigMessage();
			case 4:
				return new CloneableWrapper(DEFAULT_INSTANCE);
			case 5:
				return DEFAULT_INSTANCE;
			case 6:
				// Double-checked locking: it reads once without the lock and again under the class
				// lock, so only one parser is ever stored even if several threads race here.
				Parser parser = PARSER;
				if (parser == null) {
					synchronized (ConfigMessage.class) {
						parser = PARSER;
						if (parser == null) {
							parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
							PARSER = parser;
						}
					}
				}

				return parser;
			default:
				throw new UnsupportedOperationException();
		}
	}


	public final ByteString getKeyValue() {
		return keyValue_;
	}
}
