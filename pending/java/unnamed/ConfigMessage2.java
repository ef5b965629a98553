package unnamed;

public final class ConfigMessage2 extends Me {
	private static volatile qm PARSER;
	public static final int PARAMS_FIELD_NUMBER = 3;
	public static final int KEY_VALUE_FIELD_NUMBER = 2;
	public static final int VERSION_FIELD_NUMBER = 1;
	private static final ConfigMessage2 DEFAULT_INSTANCE;
	private ParamsMessage params_;
	private int version_;
	private B4 keyValue_ = B4.b;
	static {
		ConfigMessage2 defaultInstance = new ConfigMessage2();
		DEFAULT_INSTANCE = defaultInstance;
		t(ConfigMessage2.class, defaultInstance);
	}
	public static ConfigBuilder newBuilder() {
		return (ConfigBuilder)DEFAULT_INSTANCE.h();
	}
	public static ConfigMessage2 parseFrom(B4 data, ja extensionRegistry) throws gg {
		return (ConfigMessage2) r(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static void clearVersion(ConfigMessage2 thisArg) {
		thisArg.version_ = 0;
	}

	public static void setKeyValue(ConfigMessage2 thisArg, KeyValueEntry keyValue) {
		thisArg.getClass();
		thisArg.keyValue_ = keyValue;
	}

	public static void setParams(ConfigMessage2 thisArg, ParamsMessage params) {
		thisArg.getClass();
		params.getClass();
		thisArg.params_ = params;
	}

	public final ParamsMessage getParams() {
		ParamsMessage params = params_;
		if (params == null) {
			params = ParamsMessage.x();
		}

		return params;
	}

	public final int getVersion() {
		return version_;
	}

	@Override
	public final Object i(int method) {
		switch (ArrayFactory.v(method)) {
			case 0:
				return (byte)1;
			case 1:
				return null;
			case 2:
				// field names are resolved by reflection and must match the declared fields
				Object[] fieldNames = {"version_", "keyValue_", "params_"};
				return new lo(DEFAULT_INSTANCE, "", fieldNames);
			case 3:
				return new ConfigMessage2();
			case 4:
				return new ConfigBuilder(DEFAULT_INSTANCE);
			case 5:
				return DEFAULT_INSTANCE;
			case 6:
				qm parser = PARSER;
				if (parser == null) {
					synchronized (ConfigMessage2.class) {
						parser = PARSER;
						if (parser == null) {
							parser = new DefaultParser();
							PARSER = parser;
						}
					}
				}

				return parser;
			default:
				throw new UnsupportedOperationException();
		}
	}


	public final B4 getKeyValue() {
		return keyValue_;
	}
}
