package app.director.ui;

public final class TextDispatchTask implements Runnable {
    public final String text;
    public final VerseCardController host;
    public final int mode;

    public TextDispatchTask(VerseCardController controller, String text, int mode) {
        this.mode = mode;
        this.host = controller;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Mode 0 starts the controller with the text trimmed. Any other
                // mode toasts the raw text.
                this.host.onRecognizedText(kotlin.text.StringsKt.trim(this.text).toString(), true);
                return;
            default:
                this.host.activity.toast("🎙️ " + this.text);
                return;
        }
    }
}
