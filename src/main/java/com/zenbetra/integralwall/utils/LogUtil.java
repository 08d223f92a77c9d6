/*
 * Wraps android.util.Log behind one global on/off switch. Each of the five levels comes in four
 * forms: a plain message, a message with a throwable, varargs objects joined into one message, and
 * a message tagged with the caller's class name. Every method returns -1 when it does not log and
 * otherwise returns what Log returns. All forms except the class-tagged one use the fixed tag.
 */
package com.zenbetra.integralwall.utils;

import android.util.Log;

public final class LogUtil {

	private LogUtil() {

	}

	private static final String TAG = "IntegralWall";
	/**
	 * Off by default, so every method returns -1 without logging until some caller sets this to
	 * true.
	 */
	public static boolean enabled = false;

	/**
	 * A null message is skipped with -1 even while logging is on.
	 */
	public static int verbose(String message) {
		if (enabled && message != null) {
			return Log.v(TAG, message);
		}
		return -1;
	}

	public static int debug(String message) {
		if (enabled && message != null) {
			return Log.d(TAG, message);
		}
		return -1;
	}

	public static int info(String message) {
		if (enabled && message != null) {
			return Log.i(TAG, message);
		}
		return -1;
	}

	public static int warn(String message) {
		if (enabled && message != null) {
			return Log.w(TAG, message);
		}
		return -1;
	}

	public static int error(String message) {
		if (enabled && message != null) {
			return Log.e(TAG, message);
		}
		return -1;
	}

	/**
	 * A single String argument resolves to the String overload instead. Two arguments where the
	 * second is a String resolve to the class-tagged overload: debug("a", "b") logs "b" under the
	 * tag "String". This form still logs when the built message is empty, for example when it is
	 * called with no arguments.
	 */
	public static int verbose(Object... objs) {
		if (!enabled) {
		    return -1;
		}
		return Log.v(TAG, buildMessage(objs));
	}

	public static int debug(Object... objs) {
		if (!enabled) {
		    return -1;
		}
		return Log.d(TAG, buildMessage(objs));
	}

	public static int info(Object... objs) {
		if (!enabled) {
		    return -1;
		}
		return Log.i(TAG, buildMessage(objs));
	}

	public static int warn(Object... objs) {
		if (!enabled) {
		    return -1;
		}
		return Log.w(TAG, buildMessage(objs));
	}

	public static int error(Object... objs) {
		if (!enabled) {
		    return -1;
		}
		return Log.e(TAG, buildMessage(objs));
	}

	/**
	 * Appends each non-null argument's toString with no separator: buildMessage("count=", 3, null)
	 * gives "count=3". A null or empty array gives "".
	 */
	private static String buildMessage(Object... objs) {
		String message = "";
		if (objs != null && objs.length > 0) {
			StringBuilder builder = new StringBuilder();
			for (Object obj : objs) {
				if (objs != null && obj != null) {
					builder.append(obj.toString());
				}
			}
			message = builder.toString();
		}
		return message;
	}

	public static int verbose(String message, Throwable thrown) {
		if (enabled && message != null) {
			return Log.v(TAG, message, thrown);
		}
		return -1;
	}

	public static int debug(String message, Throwable thrown) {
		if (enabled && message != null) {
			return Log.d(TAG, message, thrown);
		}
		return -1;
	}

	public static int info(String message, Throwable thrown) {
		if (enabled && message != null) {
			return Log.i(TAG, message, thrown);
		}
		return -1;
	}

	public static int warn(String message, Throwable thrown) {
		if (enabled && message != null) {
			return Log.w(TAG, message, thrown);
		}
		return -1;
	}

	public static int error(String message, Throwable thrown) {
		if (enabled && message != null) {
			return Log.e(TAG, message, thrown);
		}
		return -1;
	}

	/**
	 * The tag is the runtime class's simple name, so an anonymous class gives an empty tag. thiz
	 * must not be null, and the message is passed to Log without a null check.
	 */
	public static int verbose(Object thiz, String message) {
		if (!enabled) {
		    return -1;
		}
		return Log.v(thiz.getClass().getSimpleName(), message);
	}

	public static int debug(Object thiz, String message) {
		if (!enabled) {
		    return -1;
		}
		return Log.d(thiz.getClass().getSimpleName(), message);
	}

	public static int info(Object thiz, String message) {
		if (!enabled) {
		    return -1;
		}
		return Log.i(thiz.getClass().getSimpleName(), message);
	}

	public static int warn(Object thiz, String message) {
		if (!enabled) {
		    return -1;
		}
		return Log.w(thiz.getClass().getSimpleName(), message);
	}

	public static int error(Object thiz, String message) {
		if (!enabled) {
		    return -1;
		}
		return Log.e(thiz.getClass().getSimpleName(), message);
	}

}
