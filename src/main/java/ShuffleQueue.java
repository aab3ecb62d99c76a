/**
 * Deals pieces from a shuffled bag of the types 0 to 6. slots[0] holds a piece dealt one step
 * ahead. peek returns it and refills the slot from shuffleTable at head, reshuffling when head
 * reaches 7. setCapacity must run before peek, since it fills the table and slot 0 first.
 */
public final class ShuffleQueue extends RingBuffer
{
    public byte shuffleTable[];

    public final Piece peek()
    {
        // Example: after setCapacity, head is 1. The first peek returns the piece of type
        // table[0], deals table[1] and leaves head at 2.
        Piece peek = slots[0];
        Piece[] slots = this.slots;
        Game game = owner;
        byte pieceType = shuffleTable[head];
        Board grid = game.board;
        PieceQueue queue = grid.normalPieces;
        // -2 is served from the special piece queue
        if(pieceType == -2)
            queue = grid.specialPieces;
        Piece piece = queue.create(pieceType, grid);
        game.applyKick(piece);
        slots[0] = piece;
        head++;
        if(head == 7)
        {
            shuffle();
            head = 0;
        }
        return peek;
    }

    public final void setCapacity(int capacity)
    {
        super.setCapacity(capacity);
        shuffle();
        Piece[] slots = this.slots;
        Game game = owner;
        byte pieceType = shuffleTable[0];
        Board grid = game.board;
        PieceQueue queue = grid.normalPieces;
        if(pieceType == -2)
            queue = grid.specialPieces;
        Piece piece = queue.create(pieceType, grid);
        game.applyKick(piece);
        slots[0] = piece;
        head++;
    }

    private void shuffle()
    {
        // Resets to the order 0 to 6 before swapping, so each bag holds every type exactly once.
        for(int i = 0; i < 7; i++)
            shuffleTable[i] = (byte)(i % 7);

        int base = 0;
        for(int round = 0; round < 1; round++)
        {
            for(int j = 0; j < 7; j++)
            {
                int swap = base + Game.random((short)0, (short)6);
                byte oldPieceType = shuffleTable[base + j];
                shuffleTable[base + j] = shuffleTable[swap];
                shuffleTable[swap] = oldPieceType;
            }

            base += 7;
        }
    }

    public ShuffleQueue(Game game)
    {
        super(game);
        shuffleTable = new byte[7];
    }
}
