/*
 * Seven type constants with no attached behaviour or values.
 */
package com.brivelor.cloud.analytics;

public enum DataType {

	TYNYINT,

	SMALLINT,

	INT,

	BIGINT,

	BOOLEAN,

	FLOAT,

	STRING
}
