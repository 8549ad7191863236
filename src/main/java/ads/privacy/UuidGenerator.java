/*
 * Returns a random UUID from UUID.randomUUID in its standard string form.
 */
package ads.privacy;

import java.util.UUID;

/**
 * 主要作用：UUID生成器
 */
class UuidGenerator {

    public static String generateUuid() {
        return randomUuid();
    }

    private static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
