/*
 * Fetches a URI's body through a URLConnection, either into a file or into a byte array, copying
 * it in 32 KiB chunks. The connection comes from the given connector when there is one, else from
 * the URI's own URL. After a full copy the response content type is kept for getContentType. Any
 * failure after the null checks is rethrown as a RasterException.
 */
package belvira.document;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLConnection;

import belvira.ArgumentNullException;
import belvira.RasterException;

class DownloadHelper
{
	public DownloadHelper( IURIConnecter connector )
	{
		_connector = connector;
	}

	private IURIConnecter _connector;
	private int _bufferSize = 32 * 1024;
	private byte[] _buffer = null;
	private String _contentType = null;

	public String getContentType()
	{
		return _contentType;
	}

	public void downloadFile(URI uri, String fileName)
	{
		if (uri == null)
			throw new ArgumentNullException("uri"); 

		if (fileName == null)
			throw new ArgumentNullException("fileName");

		// The scratch buffer exists only for the length of a call; the finally block drops it.
		_buffer = new byte[_bufferSize];
		try
		{
			URLConnection connection = null;
			String contentType = null;
			
			if(_connector!=null)
			{
				connection = _connector.open(uri);
			}
			else
			{
				connection = uri.toURL().openConnection();	
			}
			
			contentType = connection.getContentType();
			
			try (BufferedInputStream bin = new BufferedInputStream(connection.getInputStream()))
			{
				try (FileOutputStream fos = new FileOutputStream(fileName))
				{
					try (BufferedOutputStream bout = new BufferedOutputStream(fos, _bufferSize))
					{
						int bytes = 0;
						do 
						{
							bytes = bin.read(_buffer, 0, _bufferSize);
							if (bytes > 0) 
								bout.write(_buffer, 0, bytes);
						} while (bytes > 0);
						// Set only after the whole body is written, so a failed download leaves
						// the previous content type in place.
						_contentType = contentType;
					}
				}	
			}
		}
		catch(Throwable t) 
		{
			throw RasterException.fromThrowable(t);
		} 
		finally 
		{
			_buffer = null;
		} 
	}
	
	public byte[] downloadData(URI uri)
	{
		// Checked before the try, so this exception is thrown as is and is not wrapped in a
		// RasterException.
		if (uri == null)
			throw new ArgumentNullException("uri"); 

		_buffer = new byte[_bufferSize];
		try
		{
			URLConnection connection = null;
			String contentType = null;
			
			if(_connector!=null)
			{
				connection = _connector.open(uri);
			}
			else
			{
				connection = uri.toURL().openConnection();	
			}
			
			contentType = connection.getContentType();
			
			try (BufferedInputStream bin = new BufferedInputStream(connection.getInputStream()))
			{
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream(_bufferSize))
				{
					int bytes = 0;
					do 
					{
						bytes = bin.read(_buffer, 0, _bufferSize);
						if (bytes > 0) 
							bos.write(_buffer, 0, bytes);
					} while (bytes > 0);	
					
					bos.flush();
					_contentType = contentType;
					// Returning inside try-with-resources closes both streams only after
					// toByteArray has taken its copy.
					return bos.toByteArray();
				}
			}					
		}
		catch(Throwable t) 
		{
			throw RasterException.fromThrowable(t);
		} 
		finally 
		{
			_buffer = null;
		}
	}
}
