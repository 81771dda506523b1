package app.bytes;

import java.util.List;

import reports.ReportRequest;

/**
 * Provider de bytes: devolve uma lista de blocos de bytes para a requisição.
 */
public interface ByteListProvider {
    List<byte[]> loadBytes(ReportRequest request);
}
