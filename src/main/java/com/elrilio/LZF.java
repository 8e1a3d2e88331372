/*
 * Compresses and decompresses byte arrays as a stream of control bytes, each starting either a run
 * of 1 to 32 literal bytes or a back reference that copies earlier output. Compress finds repeats
 * by hashing three-byte windows into a 16384-entry table of last positions; the table belongs to
 * the instance and is cleared on each call, so one instance must not compress on two threads at
 * once. Both methods return the number of bytes written, or 0 when the output buffer is too small;
 * Decompress also returns 0 for a reference before the start of output.
 */
package com.elrilio;

import java.util.Arrays;

/**
 * LZF compression.
 */
public final class LZF {

    private static int HLOG = 14;

    private static int HSIZE = (1 << HLOG);

    private static int MAX_LIT = (1 << 5);

    private static int MAX_OFF = (1 << 13);

    private static int MAX_REF = ((1 << 8) + (1 << 3));

    private final long[] HashTable = new long[HSIZE];

    public int Compress(byte[] input, int inputLength, byte[] output, int outputLength) {

        Arrays.fill(HashTable, -1);

        int iidx = 0;
        int oidx = 0;

        int off = 0;

        // Input must hold at least two bytes, as both are read before any length test.
        int hval = ((input[iidx] << 8) | (input[iidx + 1]));
        int len = 2;
        int maxlen = 0;
        int hslot = 0;

        int lit = 0;

        while (true) {

            if (iidx < inputLength - 2) {

                hval = (hval << 8) | input[iidx + 2];

                hslot = ((hval ^ (hval << 5)) >> (3 * 8 - HLOG) - (hval * 5)) & (HSIZE - 1);

                long reference = HashTable[hslot];
                HashTable[hslot] = iidx;

                // A slot value of -1 means empty and fails the reference > 0 test; a match also
                // needs an offset under 8192 and the same first three bytes.
                if ((off = (int) (iidx - reference - 1)) < MAX_OFF

                && (iidx + 4 < inputLength) && (reference > 0) && (input[(int) (0 + reference)] == input[iidx + 0])

                && (input[(int) (1 + reference)] == input[iidx + 1]) && (input[(int) (2 + reference)] == input[iidx + 2])) {

                    /* match found at *reference++ */
                    len = 2;
                    maxlen = inputLength - iidx - len;
                    maxlen = maxlen > MAX_REF ? MAX_REF : maxlen;

                    if (oidx + lit + 1 + 3 >= outputLength) return 0;

                    do
                        len++;
                    while (len < maxlen && input[(int) (len + reference)] == input[iidx + len]);

                    if (lit != 0) {
                        output[oidx++] = (byte) (lit - 1);
                        lit = -lit;
                        do
                            output[oidx++] = input[iidx + lit];
                        while (++lit != 0);
                    }

                    // Stored length is matched bytes minus 2; e.g. a 20-byte match stores 18,
                    // written as 7 in the control byte's top three bits plus an extra byte of 11.
                    len -= 2;
                    iidx++;

                    if (len < 7) {
                        output[oidx++] = (byte) ((off >> 8) + (len << 5));
                    } else {
                        output[oidx++] = (byte) ((off >> 8) + (7 << 5));
                        output[oidx++] = (byte) (len - 7);
                    }

                    output[oidx++] = (byte) off;
                    iidx += len - 1;

                    // Hashes the last two positions of the match so later repeats can refer into
                    // it, then resumes just after the match.
                    hval = (input[iidx] << 8) | input[iidx + 1];
                    hval = (hval << 8) | input[iidx + 2];
                    HashTable[((hval ^ (hval << 5)) >> (3 * 8 - HLOG) - (hval * 5)) & (HSIZE - 1)] = iidx;

                    iidx++;

                    hval = (hval << 8) | input[iidx + 2];
                    HashTable[((hval ^ (hval << 5)) >> (3 * 8 - HLOG) - (hval * 5)) & (HSIZE - 1)] = iidx;

                    iidx++;

                    continue;
                }
            } else if (iidx == inputLength)

            break;

            // one more literal byte we must copy
            lit++;
            iidx++;

            // 32 pending literals are flushed with header 31; literal headers stay below 32 so
            // Decompress can tell them from back references, whose top three bits are never zero.
            if (lit == MAX_LIT) {

                if (oidx + 1 + MAX_LIT >= outputLength) return 0;

                output[oidx++] = (byte) (MAX_LIT - 1);
                lit = -lit;
                do
                    output[oidx++] = input[iidx + lit];
                while ((++lit) != 0);
                lit = 0;
            }
        }

        if (lit != 0) {

            if (oidx + lit + 1 >= outputLength) return 0;

            output[oidx++] = (byte) (lit - 1);
            lit = -lit;
            do
                output[oidx++] = input[iidx + lit];
            while (++lit != 0);
        }

        return oidx;
    }

    public int Decompress(byte[] input, int inputLength, byte[] output, int outputLength) {

        int iidx = 0;
        int oidx = 0;

        do {
            int ctrl = input[iidx++] & 0xff;

            if (ctrl < (1 << 5)) {
                // literal run
                ctrl++;

                if (oidx + ctrl > outputLength) {
                    return 0;
                }

                do
                    output[oidx++] = input[iidx++];
                while ((--ctrl) != 0);
            } else {
                // back reference
                int len = ctrl >> 5;

                // For control 0x45 and next byte 16, len is 2 and the copy starts 5*256+16+1 =
                // 1297 bytes back, copying len+2 = 4 bytes.
                int reference = oidx - ((ctrl & 0x1f) << 8) - 1;

                if (len == 7) {
                    len += input[iidx++] & 0xff;
                }
                reference -= input[iidx++] & 0xff;

                if (oidx + len + 2 > outputLength) {
                    return 0;
                }

                if (reference < 0) {
                    return 0;
                }

                output[oidx++] = output[reference++];
                output[oidx++] = output[reference++];

                do
                    output[oidx++] = output[reference++];
                while ((--len) != 0);
            }
        } while (iidx < inputLength);

        return oidx;
    }

}
