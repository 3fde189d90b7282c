/*
 * Contract for turning a code and its description into another code, and for reporting a level.
 */
package com.valrolin.mediaconverter;

public interface CodeMapper {

	int mapCode(int code, String description);
	int getLevel();
}
