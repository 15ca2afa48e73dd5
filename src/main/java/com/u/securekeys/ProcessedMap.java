/*
 * Supplies a fixed lookup table that pairs 64-character lowercase hexadecimal strings with strings
 * written in the Base64 alphabet. A single static method builds a fresh map on each call by
 * inserting every literal pair in order, then returns it. Nothing is cached or shared between
 * calls, so a caller may change its copy without affecting later callers. The class holds no other
 * state and needs no call order.
 */
package com.u.securekeys;

import java.util.HashMap;

/**
 * Package-private and final, so only code in this package can reach the table and no subclass can
 * change how it is built.
 */
final class ProcessedMap {

    /**
     * Declared with the raw HashMap type although it is filled as HashMap<String, String>, so
     * callers get unchecked keys and values and must cast or assign to a typed map themselves;
     * each call allocates a new map and performs 37 insertions.
     */
    public static final HashMap retrieve() {
        HashMap<String, String> map = new HashMap<>();
        // Each key is 64 hex digits and each value's length is a multiple of four (64 characters
        // here; 24, 44 or 88 further down); get with any string not in the table returns null.
        map.put("fb060e8dc1f2b688c4ee3a6a1e2d8d076b102895cb86521a7bfcf98a25e62198", "17Yl70w2asSfYYBYl+Gkb+NZhKb0kdx8R3FUl+p+E6/jwTfCwuX8VwM35xI9Oq7B");
        map.put("1505477ff5efa5bea837d6aab2c97314374d4b964367c7bccbf54d464ecafc93", "Myb3ADzywQJ4OSgX4x2x8x8lgORnCpJJykJrE0GQ7n2ydtqxslgqSqq/obdqMalR");
        map.put("5b288db264abfeb8af0b5dcf97239cc17a2eadab0af6b3237dfb20acc409df2a", "lg8wEajIbPdYcr/2LNjJqAr/dtb0OmS9X4K8gyf5zOLWXmFuUPdwIoc1y4yVcNuZ");
        map.put("6e521dbeafec9972548495899792917c699d0e23f704f2f22974cd4aa2557cc6", "PREjwTaqSVZCj5FvhXMWnj7FhThKqzcitaITXIhKRZ5NtAjs6a23c3cU0OJiAlBh");
        // These three keys repeat the first three insertions with identical values; HashMap.put
        // replaces the value of an existing key, so the map keeps one entry per key and ends with
        // 34 entries, not 37.
        map.put("fb060e8dc1f2b688c4ee3a6a1e2d8d076b102895cb86521a7bfcf98a25e62198", "17Yl70w2asSfYYBYl+Gkb+NZhKb0kdx8R3FUl+p+E6/jwTfCwuX8VwM35xI9Oq7B");
        map.put("1505477ff5efa5bea837d6aab2c97314374d4b964367c7bccbf54d464ecafc93", "Myb3ADzywQJ4OSgX4x2x8x8lgORnCpJJykJrE0GQ7n2ydtqxslgqSqq/obdqMalR");
        map.put("5b288db264abfeb8af0b5dcf97239cc17a2eadab0af6b3237dfb20acc409df2a", "lg8wEajIbPdYcr/2LNjJqAr/dtb0OmS9X4K8gyf5zOLWXmFuUPdwIoc1y4yVcNuZ");
        map.put("13188bcf742b8e17c53fb3226bc6112c18630258b32ab108e4a5ddcd33afc884", "PRElbVjuACZAz8WjmUQQhm8HXEQ+4TIdZVc9tzuQsi6gecw64oa0oAnblNk6In8B");
        // From here the values are mostly 24 characters ending in two padding signs, apart from
        // the 44-character values just below and the two 88-character ones further down.
        map.put("2fe8718c4324e87046290cca90b4a922a6132bc7d68423332ed260b858640f19", "K6xvTasP94fLOPLBD9XNLd==");
        map.put("3c70ee4723ddfad0fbb7996fd4ac25c1050b3e9cdd74492f769e1108c79189c3", "up2Ima9nrqD8JZOJcqaKdw==");
        map.put("7eb9f96d9da6c2dcf2eb7dd70a6214261cee4752748a380ace71d6bfccd83af9", "PYpCFBBi8B2nZ1rnIphEXe==");
        map.put("9e28bf4d5f1e6b3e21008f6a66b567e5b6195cacdd671dd1a1aaba015d6a675e", "2cz6z9Zj8f8ZOn3ugy3q0a==");
        map.put("68ad6f8d3317f9926404ac23bf626ccbb5cb56cc9daaf0c458e4327fcf6794f0", "RYU+cdn4gkLL0Ked9w0blM==");
        map.put("b391d652deca74de3c64d573df0749ab44aeff19a99b59c640cd0a18e1fe9f4c", "JHJS+p0Vswth/Kstm1ZYME5Bl2O6nuS3LW+BNqhgqiQ=");
        map.put("2bd79bfe2cf8080c4ed711ab79d52d7179a9b7abbac18c9518a771c8088f199b", "JHFM+u0Kttlk/Ervp1XSRMK16Ku3h9jjDz7J87QhBC1=");
        map.put("1247a7340b2c21c131a3291a25b1d777b1a51cb8e93b460ee38b7d503359ffd5", "dBXtJ+dmhf3NOMR7UPP54E==");
        map.put("2ee4856112e8e496ec6feaeda351459efbec700d56776e253191d94ea30e839a", "9FC2HF6S9qmEp2qaIVUZ9Y==");
        map.put("f5490c96fa1d9e109385be24193c62078d54873d3798e22039d855a572d5cd9c", "UYmPMUANKMZfvrLvHsFd1d==");
        map.put("9eebc8d59e0c450d84cb51ac16a2f6ef6b87a7e9c113cbe7279fde14e51a6770", "GwY+49XksBidt8Ft15ACAu==");
        map.put("11bd33834205b28ecf9231093de315b73dab650988c7f26bef08a1d5ae7be4ed", "lTQ4YS8bUf+w1aDPcql9fS1YdB8OrsBuCH9Qj8fjgsnZxPjVJrtfC+he2lU8bocfgByyIF0WNEMex3yVINKphz==");
        map.put("ef3bf4ae8b24fb0f410f782ec84a37bb1e5e7040615f0e11531d14527f699a2f", "lTQ4BO2fVz+g4pCFnok2vS9StQ5VttXzUI7Dr7alyigKTF5kLVQInRSMzJJIIA7oFeHg+PfgI1n3Jok5JOqS7W==");
        map.put("46693460b936d1af1cc98357f6536868e491a6343228d273248346df8e1fd9c2", "UTkGUNMIVgdjIwt6iSgxcQ==");
        map.put("95a4d13512ef47dfcc29ad4833fb8f331d9ef7040740cfd1a7a2c6d155f72ef5", "JV0jON6YurBVhDFyDklt9J==");
        map.put("b48633d4b0a68763e013691a1cdee055e498769be480ca59bdccc7a0b8f6ddd0", "6OtukvrrU155b/9CqHGitf==");
        map.put("54a89d446ae0d233e0164dff1cc8935337e61f11c81d454e7099d99c3c271a10", "dMoHyUQmU62ofH0T13BbrF==");
        map.put("4d2a7e1e83dc439852dd82d8712e00e50ef963bc79ac078a7963e351eda156e0", "eLpRN4YMPaRq7ZS5LvPGJJ==");
        map.put("a6b73e0b87d8d148d03bc12f50456f129d87262232961b9a5752d8a7c38b7091", "qFpKYrUSIxV0DVQJaFU5Km==");
        map.put("c7f5d7b5218fe5b4779e1944e67c8bbd8266b567c2ac26e7598a686035a656ce", "/M9VbQA6kD/lBTfY9AJv9v==");
        map.put("45eb731bac3c9dede62212813b7d5163a8f9fd6207e4af75de13a9438bbc682e", "WzsjmDMtids2valWyV5pfp==");
        map.put("9f422d288811fd5717eef3fae214f5b9a58b9e25ca61ba1fc8a3085f8bd366a6", "CD8nEERgbLkC95oY3tJ3lP==");
        map.put("2b39bf1f9762eed6efcae4fbb38411025d96e2f65ad88f68222fd41db6103d96", "xhnPcjirKhh3Eztbc8VMoY==");
        map.put("def238bf1ab766c31d5d79389b42604fcb18aeb55387e7b7145af6aa97e5d3fa", "9m3PhbJKZQdCx6rzlb9KbQ==");
        map.put("9890f0dde17e4f7df160cd5739707884f81f4121d6bfb9737ad70b9075bbad20", "JhoC30Iah1FmeMLG28OrBI==");
        map.put("391ea11813f4aad7a6ccf27be5bd27ff3ab0013ab1a94e77ee17a3d8163666ca", "4mW6F/vVaHAVbxVrspl+uA==");
        map.put("cd8ac28e8e2aeaf764a4b6758f62eb84fd089b98f30e671a3b4e57af1ef4950a", "ptEO2GUFax43PgRLMjFL3U==");
        map.put("b22dde94a9f138b1304b02a06fd4d2961eb8065cb06a272d70277caa733ee56c", "zbFWstlMTCVSKoONAa7e1v==");
        map.put("99c1a51709f1c83d7b4c44a089f73e65679a9231aa02f854b2c92e9ef5d6193b", "C4awWMtAhkNibuBJUIOwOe==");
        // The map goes out directly; because it was built inside this call, no other reference to
        // it exists when it is returned.
        return map;
    }
}
