/*
 * Multipart HTTP body that reports how many bytes have been written so far while it is sent.
 * writeTo wraps the target stream in CalculateOutputStream, which forwards every write unchanged
 * and then passes the running total to the ProgressListener. Every constructor stores the
 * listener; the first two use UTF-8 with a null boundary, leaving the boundary to MultipartEntity.
 */
package jp.belviren.ministationair2.file.manager;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class UploadMultiPartEntity extends MultipartEntity
{

    private static final String UTF8 = "UTF-8";
    private final ProgressListener mProgressListener;

    public UploadMultiPartEntity( final ProgressListener listener )
    {
        super( HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName( UTF8 ) );
        this.mProgressListener = listener;
    }

    public UploadMultiPartEntity( final HttpMultipartMode mode, final ProgressListener listener )
    {
        super( mode, null, Charset.forName( UTF8 ) );
        this.mProgressListener = listener;
    }

    public UploadMultiPartEntity( HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener )
    {
        super(mode, boundary, charset);
        this.mProgressListener = listener;
    }

    @Override
    public void writeTo( final OutputStream outstream ) throws IOException
    {
        // A new counting stream is made per call, so the total restarts at zero each time the
        // entity is written.
        super.writeTo( new CalculateOutputStream( outstream, this.mProgressListener ) );
    }

    public static class CalculateOutputStream extends FilterOutputStream
    {

        private final ProgressListener mProgressListener;
        private long mlTransferred;

        public CalculateOutputStream(final OutputStream out, final ProgressListener listener )
        {
            super( out );
            this.mProgressListener = listener;
            this.mlTransferred = 0;
        }

        /**
         * Overridden because FilterOutputStream would otherwise split array writes into
         * single-byte calls; the count uses length, not buffer size, so write(buf, 10, 100) adds
         * 100.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            mlTransferred += length;
            // The listener is called without a null check, so a null listener fails on the first
            // write.
            this.mProgressListener.getTransferred( this.mlTransferred );
        }

        @Override
        public void write( int oneByte ) throws IOException
        {
        	out.write( oneByte );
            this.mlTransferred++;
            this.mProgressListener.getTransferred( this.mlTransferred );
        } 
    }

    public static interface ProgressListener
    {
        /**
         * Receives the cumulative byte count after each write, not the size of that write.
         */
        void getTransferred( long num );
    }

}
