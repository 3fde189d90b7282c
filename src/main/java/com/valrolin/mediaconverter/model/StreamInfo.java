package com.valrolin.mediaconverter.model;

import java.util.Properties;

/**
 * One audio stream as the converter reports it: codec, sample_rate (Hz), bitrate (kb/s) and
 * channels. A missing number is 0.
 */
public class StreamInfo {

	public String codec;
	public int sampleRate;
	public int bitrate;
	public String channels;

	public StreamInfo(Properties metadata) {
		codec = metadata.getProperty("codec", "");
		sampleRate = Integer.parseInt(metadata.getProperty("sample_rate", "0"));
		bitrate = Integer.parseInt(metadata.getProperty("bitrate", "0"));
		channels = metadata.getProperty("channels", "");
	}
}
