/*
 * Writes CSV rows to a byte stream in the given charset: every field is wrapped in double quotes
 * and followed by a comma, and each row ends with CRLF and a flush.
 */
package com.netease.ca.vcard;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 将CSV文件内容写到文件/输出流中
 */
public final class CsvWriter
{
	private OutputStream out;
	private String charset;

	public CsvWriter(OutputStream out,String charset)
	{
		this.out=out;
		this.charset=charset;
	}

	public final void newLine()throws IOException
	{
		out.write("\r\n".getBytes(charset));
		out.flush();
	}

	// 用于优化内存使用
	private StringBuffer buffer;

	public final void writeField(String value) throws IOException
	{
		// 用于优化内存使用
		if (buffer==null)
			buffer=new StringBuffer();
		else
			buffer.delete(0,buffer.length());

		generateValue(value,buffer);
		// Every field gets a trailing comma, the last one included, so writeRow of a and b writes
		// "a","b", and then CRLF.
		buffer.append(",");

		out.write(buffer.toString().getBytes(charset));
	}

	public final void writeRow(String[] values) throws IOException
	{
		for (int i = 0; i < values.length; i++)
			writeField(values[i]);

		newLine();
	}
	
	public final void close()
	{
		if(out!=null)
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			out=null;
		}

		if (buffer!=null) buffer=null;
	}
	
	// 用双引号包住字段值，值中的双引号写为两个双引号
	private void generateValue(String value,StringBuffer buffer)
	{
		// The value must be non-null; each double quote is copied and then doubled, so say "hi" is
		// written as "say ""hi""" inside the outer quotes.
		buffer.append('"');

		int pos;
		while (true)
		{
			pos=value.indexOf('"');
			if (pos<0)
				break;

			buffer.append(value.substring(0,pos+1)).append('"');
			value=value.substring(pos+1);
		}

		if (value.length()>0)
			buffer.append(value);

		buffer.append('"');
	}
	
}
