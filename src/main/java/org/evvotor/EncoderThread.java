package org.evvotor;

import android.media.AmrInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

final class EncoderThread extends Thread
{
    final RecognitionSession owner;
    OutputStream outputStream;
	
    EncoderThread(RecognitionSession session)
    {
      this.owner = session;
    }

    public final void run()
    {
      // Streaming sends each chunk to a pipe thread as soon as it is encoded; otherwise everything
      // is buffered and handed over once at the end.
      if (RecognitionSession.streamingEnabled)
      {
        this.owner.pipeThread = new PipeThread(this.owner);
        this.owner.pipeThread.start();
        this.outputStream = this.owner.pipeThread.getOutputStream();
      }
      else
      {
        this.outputStream = new ByteArrayOutputStream();
      }
      if (this.outputStream != null) {
        try
        {
          // Keeps draining queued chunks after recording stops, so audio already queued is still
          // encoded.
          while ((!isInterrupted()) && ((!owner.audioQueue.isEmpty()) || (owner.recordingState.isRecording())))
          {
            AudioChunk chunk;
            try
            {
              // Waiting at most 3 seconds lets the loop re-check recording state and interruption;
              // an interrupted poll counts as empty and keeps the interrupt, which ends the loop.
              chunk = owner.audioQueue.poll(3L, TimeUnit.SECONDS);
            }
            catch (Exception e)
            {
              chunk = null;
              interrupt();
            }
            if (chunk == null) {
              continue;
            }

            // A length of -1 ends encoding immediately, even if more chunks are queued.
            if (chunk.length == -1) {
              break;
            }

            ByteArrayInputStream pcmInput = new ByteArrayInputStream(chunk.data, 0, chunk.length);

            AmrInputStream amrInput = new AmrInputStream(pcmInput);

            // Only the read size; AMR output is copied piecewise until read returns -1 (0 means
            // the encoder has no output ready yet).
            byte[] buffer = new byte[320];

            ByteArrayOutputStream encoded = new ByteArrayOutputStream();

            int count = 1;
            while (count >= 0)
            {
              count = amrInput.read(buffer, 0, buffer.length);
              if (count > 0) {
                encoded.write(buffer, 0, count);
              }
            }
            amrInput.close();
            if (RecognitionSession.streamingEnabled)
            {
              // Chunk header: bytes 2, 1, 1 followed by the big-endian payload size
              int size = encoded.size();
              // E.g. a 1000-byte payload gives the header bytes 2 1 1 00 00 03 E8.
              byte[] sizeBytes = ByteBuffer.allocate(4).putInt(size).array();

              this.outputStream.write(2);
              this.outputStream.write(1);
              this.outputStream.write(1);
              this.outputStream.write(sizeBytes);
            }
            this.outputStream.write(encoded.toByteArray());

            this.outputStream.flush();
          }

          if (RecognitionSession.streamingEnabled)
          {
            // End marker: a chunk header with a zero payload size
            // Bytes 3 to 6 stay zero, so the end marker carries a size of 0.
            byte[] terminator = new byte[7];
            terminator[0] = 2;
            terminator[1] = 1;
            terminator[2] = 1;

            this.outputStream.write(terminator);

            this.outputStream.flush();
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }

      // Buffered output is handed to a pipe thread only if the run was not interrupted or
      // cancelled.
      if ((isInterrupted()) || (this.owner.recordingState.isCancelled()) || (RecognitionSession.streamingEnabled)) {
        return;
      }
      this.owner.pipeThread = new PipeThread(this.owner, this.outputStream);
      this.owner.pipeThread.start();
    }
}
