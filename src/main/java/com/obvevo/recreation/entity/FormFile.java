/*
 * Describes one file part of a multipart form: file name, field name, content type and contents.
 * The contents are given either as a byte array or as a File, depending on the constructor.
 */
package com.obvevo.recreation.entity;

import java.io.File;

/**
 * 上传的文件（multipart 表单中的一个文件项）
 */
public class FormFile {
	/** 文件名 */
	private String filename;
	/** 文件内容（file 为空时使用） */
	private byte[] data;
	/**
	 * Only the File constructor sets this; the byte-array constructor leaves it null, and the File
	 * one leaves data null.
	 */
	private File file;
	/** 表单字段名 */
	private String parameterName;
	/** 内容类型 */
	private String contentType = "application/octet-stream";

	public FormFile(String filename, byte[] data, String parameterName,
			String contentType) {
		this.filename = filename;
		this.data = data;
		this.parameterName = parameterName;
		// A null contentType keeps the default application/octet-stream.
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public FormFile(String filename, File file, String parameterName,
			String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFilename() {
		return filename;
	}

	public byte[] getData() {
		return data;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
