/*
 * Makes skip keep going until n bytes are skipped or the stream ends, since a single skip on the
 * wrapped stream may return short.
 */
package com.obvevo.recreation.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 解码图片用的输入流：skip 在底层流一次跳不够时继续跳（或读掉一个字节），
 * 直到跳过 n 个字节或到达流末尾，免得 BitmapFactory 在慢速网络流上解码失败。
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public long skip(long n) throws IOException {
		long totalSkipped = 0L;
		while (totalSkipped < n) {
			// Asks only for the remainder, so the total never exceeds n.
			long skipped = in.skip(n - totalSkipped);
			if (skipped == 0L) {
				// 底层流没有跳过任何字节：读一个字节看是否已到末尾
				if (read() < 0) {
					break;
				}
				skipped = 1;
			}
			totalSkipped += skipped;
		}
		return totalSkipped;
	}
}
