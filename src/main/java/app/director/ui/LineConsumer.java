package app.director.ui;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Collects every line that kotlin.io's forEachLine hands it into the list, in file order. */
public final class LineConsumer implements Function1 {
    public final List lines;
    public final int kind;

    public LineConsumer(List lines, int kind) {
        this.lines = lines;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object line) {
        this.lines.add((String) line);
        return Unit.INSTANCE;
    }
}
