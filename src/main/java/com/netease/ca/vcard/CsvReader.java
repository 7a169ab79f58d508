package com.netease.ca.vcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 按CSV格式逐行读取栏目名和栏目值
 */
public final class CsvReader
{
	private InputStream input;
	private ByteArrayOutputStream lineBuffer;
	private String charset;

	// 栏目名，以及当前行的栏目值
	private Vector names;
	private Vector values;

	public CsvReader(InputStream input,String charset)
	{
		// Pushback lets readLine return the character read after a bare CR.
		this.input=new PushbackInputStream(input);
		this.charset=charset;

		this.names=new Vector();
		this.values=new Vector();
	}

	// Read a line ending with LF (or CR) from the input
	private String readLine(InputStream input) throws IOException
	{
		if (lineBuffer==null)
			lineBuffer=new ByteArrayOutputStream();
		else
			lineBuffer.reset();

		// lastCh keeps the previous character, so a CR ends the line on the next read.
		int ch = -1, lastCh = -1;
		// Stops at LF, or at the character after a CR, so for CRLF input the LF is read and not
		// stored.
		while ((ch = input.read()) != '\n' && lastCh != '\r' && ch != -1)
		{
			if (ch != '\r' && ch != '\n')
				lineBuffer.write(ch);

			lastCh = ch;
		}
		// After a bare CR the character read starts the next line, so it is put back.
		if (lastCh == '\r' && ch != '\n' && ch != -1)
			((PushbackInputStream) input).unread(ch);

		// Returns null at the end of the stream once no line is left.
		if (ch == -1 && lineBuffer.size() == 0)
		{
			return null;
		}
		else
		{
			String result = null;

			try
			{
				// For a charset the platform lacks the line comes back null, which readValues
				// treats as the end of input.
				result = lineBuffer.toString(charset);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			lineBuffer.reset();
			return result;
		}
	}
	
	// 解析CSV格式的文本
	private static void parseCsv(String line, Vector values)
	{
		// A blank line adds no fields.
		if (line==null || line.trim().length()==0)
			return;

		char[] arr=line.toCharArray();
		boolean needSkipComma=false;
		StringBuffer s=new StringBuffer();

		// Each pass reads one field, e.g. "a,b","c""d",e gives a,b then c"d then e.
		for (int i=0;i<arr.length;i++)
		{
			if (arr[i]=='"')
			{
				needSkipComma=true;
				// Skips the opening quote; commas inside the quotes stay part of the field.
				i++;
			}
			else
			{
				needSkipComma=false;
			}

			s.setLength(0);
			for (;i<arr.length;i++)
			{
				if (arr[i]=='"')
				{
					if (i==arr.length-1)
					{
						values.addElement(s.toString());
						break;
					}
					else if (arr[i+1]==',')
					{
						values.addElement(s.toString());
						// Skips the comma after the closing quote, so the outer loop starts on the
						// next field.
						i++;
						break;
					}
					else if (arr[i+1]=='"')
					{
						// A doubled quote inside a field is one literal quote.
						s.append('"');
						i++;
					}
					else
					{
						s.append(arr[i]);
					}
				}
				else if (needSkipComma && arr[i]==',')
				{
					s.append(arr[i]);
				}
				else if (arr[i]==',')
				{
					// An unquoted field ends at the first comma; "a,,b" gives a, an empty field,
					// then b.
					values.addElement(s.toString());
					break;
				}
				else
				{
					s.append(arr[i]);
				}
			}

			// Adds a last unquoted field that runs to the end of the line; an empty last field is
			// added below.
			if (i>=arr.length && s.length()>0)
				values.addElement(s.toString());
		}
		// A line that ends with a comma ends with an empty field.
		if (arr[arr.length-1]==',')
			values.addElement("");
	}

	// 根据栏目名获得栏目值
	public final String getValue(String name)
	{
		// The name must be one read by readNames, and the current row must have a value at that
		// column.
		int index=names.indexOf(name);
		return (String)values.elementAt(index);
	}
	
	// 读取栏目名
	public final void readNames() throws IOException
	{
		String line = readLine(this.input);
		// Column names come from the first line; each row's values are matched to them by
		// position.
		parseCsv(line, this.names);
	}
	
	// 读取一行可用信息，如果返回true，可以读取当前记录下每个字段的值
	public final boolean readValues() throws IOException
	{
		// A blank line ends reading, just like end of input.
		String line = readLine(this.input);
		if (line==null || line.trim().length()==0)
			return false;

		// Cleared for each row, so positions line up with names.
		this.values.removeAllElements();
		parseCsv(line, this.values);
		return true;
	}
	
	public final void close()
	{
		if(this.input!=null)
		{
			try
			{
				input.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// Cleared, so a second close does nothing.
			input=null;
		}

		if (lineBuffer!=null)
		{
			try
			{
				lineBuffer.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			lineBuffer=null;
		}
	}

}
