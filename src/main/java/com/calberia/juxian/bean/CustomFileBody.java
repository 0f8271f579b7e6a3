/*
 * Streams one fixed-size slice of a file as an xUtils request body, so a large file can be
 * uploaded as a series of numbered blocks. The constructor fixes the slice length from the block
 * index and block count, and getContentLength reports it. writeTo copies that slice from a
 * RandomAccessFile into the output stream in 1024-byte reads. Block indexes start at 1.
 */
package com.calberia.juxian.bean;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.xutils.http.body.RequestBody;

/**
 * 自定义的文件body
 */
public class CustomFileBody implements RequestBody {
    // 每个数据块的大小
    private static final int BLOCK_SIZE = 2465792;
    private long blockSize = 0;             // 当前数据块的大小
    private String fileName = null;         // 要上传的文件名
    private int blockNumber = 0;            // 切割文件块总数量
    private int blockIndex = 0;             // 当前块的序号
    private File targetFile = null;         // 目标文件

    /**
     * @param blockNumber 切割文件块总数量
     * @param blockIndex  当前块的序号，从1开始
     * @param targetFile  目标文件
     */
    public CustomFileBody(int blockNumber, int blockIndex, File targetFile) {
        this.blockNumber = blockNumber;
        this.blockIndex = blockIndex;
        this.targetFile = targetFile;
        this.fileName = targetFile.getName();

        // 当前不是最后一个数据块
        if (blockIndex < blockNumber) {
            blockSize = BLOCK_SIZE;
        } else {
            // The last block takes whatever remains after blockNumber - 1 full blocks: a
            // 5,000,000-byte file in 3 blocks gives 5,000,000 - 2 * 2,465,792 = 68,416. The long
            // cast keeps the product from overflowing int when the block count is large.
            blockSize = targetFile.length() - (long) BLOCK_SIZE * (blockNumber - 1);
        }
    }

    @Override
    public long getContentLength() {
        return blockSize;
    }

    @Override
    public void setContentType(String s) {

    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // 设置文件读取缓存大小
        byte[] buffer = new byte[1024];
        int len = 0;
        long readed = 0;
        RandomAccessFile raf = new RandomAccessFile(targetFile, "r");

        try {
            // Block 1 starts at offset 0, and a freshly opened file is already there, so no seek
            // is needed.
            if (blockIndex == 1) {
                // Full 1024-byte reads continue while at least one more buffer fits in the block.
                // The tail read then covers the remaining blockSize - readed bytes.
                while (readed <= blockSize - buffer.length) {
                    len = raf.read(buffer, 0, buffer.length);
                    readed += buffer.length;
                    // 输出缓冲区数据
                    outputStream.write(buffer, 0, len);
                }
                if (readed <= blockSize) {
                    len = raf.read(buffer, 0, (int) (blockSize - readed));
                    outputStream.write(buffer, 0, len);
                }


            } else if (blockIndex < blockNumber) {
                // 移动指标指向当前块的位置，准备写入
                raf.seek((long) (blockIndex - 1) * BLOCK_SIZE);

                while (readed <= blockSize - buffer.length) {
                    len = raf.read(buffer, 0, buffer.length);
                    readed += buffer.length;
                    // 输出缓冲区数据
                    outputStream.write(buffer, 0, len);
                }
                if (readed <= blockSize) {
                    len = raf.read(buffer, 0, (int) (blockSize - readed));
                    outputStream.write(buffer, 0, len);
                }
            } else {
                // 移动指标指向当前块的位置，准备写入
                raf.seek((long) (blockIndex - 1) * BLOCK_SIZE);

                // The last block reads until end of file instead of counting bytes, so it writes
                // everything from its offset onward.
                while ((len = raf.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, len);
                }

            }
        } finally {
            // Closes the file even when a read or write throws.
            raf.close();
        }

    }
}
