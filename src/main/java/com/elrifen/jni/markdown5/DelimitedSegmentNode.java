/*
 * Flexmark inline node that keeps the opening marker, the inner text and the closing marker of a
 * delimited span as separate sequences of the source.
 */
package com.elrifen.jni.markdown5;

import com.vladsch.flexmark.ast.CustomNode;
import com.vladsch.flexmark.ast.DelimitedNode;
import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.util.sequence.BasedSequence;

public final class DelimitedSegmentNode extends CustomNode implements DelimitedNode {
    public BasedSequence openingMarker;
    public BasedSequence text;
    public BasedSequence closingMarker;

    public final void getAstExtra(final StringBuilder sb) {
        // Adds the three spans to the AST dump, with the inner one labelled text.
        Node.delimitedSegmentSpanChars(sb, openingMarker, text, closingMarker, "text");
    }

    @Override
    public BasedSequence getClosingMarker() {
        return closingMarker;
    }

    public final BasedSequence getText() {
        return text;
    }

    public DelimitedSegmentNode() {
        // An empty node starts with all three parts set to BasedSequence.NULL.
        openingMarker = text = closingMarker = BasedSequence.NULL;
    }

    public DelimitedSegmentNode(BasedSequence open, BasedSequence text, BasedSequence close) {
        // The node covers the source from the opening marker's start to the closing marker's end,
        // so for ~abc~ at offsets 0 to 5 it spans all five characters. Both markers must come from
        // the same base sequence.
        super(open.baseSubSequence(open.getStartOffset(), close.getEndOffset()));
        this.text = BasedSequence.NULL;
        openingMarker = open;
        this.text = text;
        closingMarker = close;
    }
    @Override public void setText(final BasedSequence text) { this.text = text; }
    @Override public void setOpeningMarker(final BasedSequence opening) { openingMarker = opening; }
    @Override public BasedSequence getOpeningMarker() { return openingMarker; }
    @Override public void setClosingMarker(final BasedSequence closing) { closingMarker = closing; }
    /**
     * Segments are returned in order: opening, text, closing.
     */
    @Override public BasedSequence[] getSegments() { return new BasedSequence[] { openingMarker, text, closingMarker }; }
}
