package core;

/**
 * Fills the "{name}" fields of a text: template(s).put(name, value).build().
 */
public class TemplateBuilder {

    private String text;

    private TemplateBuilder(String text) {
        this.text = text;
    }

    public static TemplateBuilder template(String text) {
        return new TemplateBuilder(text);
    }

    public TemplateBuilder put(String key, String value) {
        text = text.replace("{" + key + "}", value);
        return this;
    }

    public String build() {
        return text;
    }
}
