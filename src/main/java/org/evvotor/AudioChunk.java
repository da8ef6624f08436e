/*
 * One block of a session's audio. The encoder reads only the first length bytes of data, and a
 * length of -1 ends encoding.
 */
package org.evvotor;

final class AudioChunk
{
    int length;
    final RecognitionSession owner;
    byte[] data;

    AudioChunk(RecognitionSession session, byte[] data, int length)
    {
        super();
        owner = session;
        this.data = data;
        this.length = length;
    }
}
