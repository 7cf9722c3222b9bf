// Stand-in replacement for httpclientandroidlib (not served): a raw byte request body, which is
// Apache HttpClient 4.5.14's ByteArrayEntity.
package ch.boye.httpclientandroidlib.entity;

public class ByteArrayEntity extends org.apache.http.entity.ByteArrayEntity {

    public ByteArrayEntity(byte[] content) {
        super(content);
    }
}
