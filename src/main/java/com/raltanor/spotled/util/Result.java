package com.raltanor.spotled.util;

import com.raltanor.spotled.entity.DataBean;

/**
 * The server's JSON envelope as ServerUtil reads it: code 0 is success, msg the server's message.
 * data keeps the payload as JSON text (an object or array is stored as its JSON string), so
 * callers parse it into the type they expect.
 */
public class Result extends DataBean<String> {
}
