/*
 * Flexmark AST node for text wrapped in custom delimiters, holding the opening marker, inner text
 * and closing marker as segments of the source, plus a delimiter count that this class stores but
 * never reads.
 */
package com.elrifen.jni.markdown2;

import com.vladsch.flexmark.ast.CustomNode;
import com.vladsch.flexmark.ast.DelimitedNode;
import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.util.sequence.BasedSequence;

public final class DelimitedBlock extends CustomNode implements DelimitedNode {
    /**
     * All three segments start as BasedSequence.NULL, so a node from the no-argument constructor
     * has empty segments until the setters run.
     */
    public BasedSequence openingMarker = BasedSequence.NULL;
    public BasedSequence text = BasedSequence.NULL;
    public BasedSequence closingMarker = BasedSequence.NULL;
    public int delimiterCount;

    public DelimitedBlock() {
        this.delimiterCount = 0;
    }

    @Override // com.vladsch.flexmark.ast.Node
    public final void getAstExtra(StringBuilder sb) {
        // Writes the three segment spans, labelled text, into the AST debug dump.
        Node.delimitedSegmentSpanChars(sb, this.openingMarker, this.text, this.closingMarker, "text");
    }

    @Override // com.vladsch.flexmark.ast.DelimitedNode
    public final BasedSequence getClosingMarker() {
        return this.closingMarker;
    }

    @Override // com.vladsch.flexmark.ast.DelimitedNode
    public final BasedSequence getOpeningMarker() {
        return this.openingMarker;
    }

    @Override // com.vladsch.flexmark.ast.DelimitedNode
    public final BasedSequence[] getSegments() {
        return new BasedSequence[]{this.openingMarker, this.text, this.closingMarker};
    }

    @Override // com.vladsch.flexmark.ast.DelimitedNode
    public final BasedSequence getText() {
        return this.text;
    }

    @Override // com.vladsch.flexmark.ast.DelimitedNode
    public final void setClosingMarker(BasedSequence basedSequence) {
        this.closingMarker = basedSequence;
    }

    @Override // com.vladsch.flexmark.ast.DelimitedNode
    public final void setOpeningMarker(BasedSequence basedSequence) {
        this.openingMarker = basedSequence;
    }

    @Override // com.vladsch.flexmark.ast.DelimitedNode
    public final void setText(BasedSequence basedSequence) {
        this.text = basedSequence;
    }

    public DelimitedBlock(int i, BasedSequence basedSequence, BasedSequence basedSequence2, BasedSequence basedSequence3) {
        // The node's own characters run from the opening marker's start to the closing marker's
        // end in the shared base; example: markers at 0-2 and 4-6 with text at 2-4 give a node
        // spanning 0-6.
        super(basedSequence.baseSubSequence(basedSequence.getStartOffset(), basedSequence3.getEndOffset()));
        // Resets the defaults, which the arguments below then replace.
        this.openingMarker = BasedSequence.NULL;
        this.text = BasedSequence.NULL;
        this.closingMarker = BasedSequence.NULL;
        this.delimiterCount = 0;
        this.delimiterCount = i;
        this.openingMarker = basedSequence;
        this.text = basedSequence2;
        this.closingMarker = basedSequence3;
    }
}
