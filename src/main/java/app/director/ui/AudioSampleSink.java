/*
 * Passes each array of 16-bit samples it is called with straight to the held AudioPipe's write
 * method and returns Unit, so an AudioPipe can be handed over as a one-argument Kotlin callback.
 */
package app.director.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AudioSampleSink implements Function1 {
    public final int caseIndex;
    public final AudioPipe sink;

    public AudioSampleSink(AudioPipe audioPipe, int i) {
        this.caseIndex = i;
        this.sink = audioPipe;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both branches do the same work, so caseIndex never changes what is written.
        switch (this.caseIndex) {
            case 0:
                short[] sArr = (short[]) obj;
                // A null array throws here, before the pipe sees anything.
                Intrinsics.checkNotNullParameter(sArr, "it");
                this.sink.write(sArr);
                return Unit.INSTANCE;
            default:
                short[] sArr2 = (short[]) obj;
                Intrinsics.checkNotNullParameter(sArr2, "it");
                this.sink.write(sArr2);
                return Unit.INSTANCE;
        }
    }
}
