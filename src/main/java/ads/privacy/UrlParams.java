/*
 * Mutable holder for the type, language, script and version carried in a privacy URL query, plus
 * create and update times where -1 means unset; merge overlays another instance onto this one.
 */
package ads.privacy;

/**
 * 主要作用：url参数集合
 */
public class UrlParams {

    private String type;
    private String language;
    private String script;
    private String version;

    /**
     * -1 marks an unset time; merge skips a -1 from the incoming instance, so a time that is
     * already set is not cleared.
     */
    private long createTime = -1;
    private long updateTime = -1;

    public String getType() {
        return type;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void merge(UrlParams newData){
        if (newData == null) {
            return;
        }

        if (newData.getCreateTime() != -1) {
            setCreateTime(newData.getCreateTime());
        }

        if (newData.getUpdateTime() != -1) {
            setUpdateTime(newData.getUpdateTime());
        }

        // The string fields are copied unconditionally, so a null in newData replaces the current
        // value.
        setType(newData.getType());
        setLanguage(newData.getLanguage());
        setScript(newData.getScript());
        setVersion(newData.getVersion());
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getScript() {
        return script;
    }

    public String getVersion() {
        return version;
    }
}
